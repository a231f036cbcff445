package vn.lanbevan.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.reflect.TypeToken;

@RunWith(RobolectricTestRunner.class)
public class SdkLibTest {

	@Test
	public void otpAndTokenFollowTheAgreedSchemes() {
		// RFC 6238 SHA-1 vectors, last six digits
		assertEquals("287082", TOTPUtils.getCode("12345678901234567890", 59));
		assertEquals("081804", TOTPUtils.getCode("12345678901234567890", 1111111109));
		assertEquals(TOTPUtils.getCode("k", 60), TOTPUtils.getCode("k", 89));
		// RFC 4231 test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				TOTPUtils.getToken("Jefe", "what do ya want for nothing?"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtils.getMD5("abc"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void otpRefusesAnEmptySecret() {
		TOTPUtils.getCode("", 59);
	}

	@Test
	public void deviceIdDecryptsWithTheOtpOfItsRequestOnly() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = MessageDigest.getInstance("MD5").digest("123456secret".getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		String encrypted = java.util.Base64.getEncoder().encodeToString(cipher.doFinal("identify-42".getBytes("UTF-8")));

		assertEquals("identify-42", SecurityUtils.decryptDeviceId(encrypted, "123456", "secret"));
		assertNull(SecurityUtils.decryptDeviceId(encrypted, "654321", "secret"));
		assertNull(SecurityUtils.decryptDeviceId("not base64 at all", "123456", "secret"));
	}

	@Test
	public void messageReadsTheEnvelopeAndRefusesMalformedJson() {
		assertNull(Message.fromJson("<html>502</html>", Message.class));

		Message message = Message.fromJson("{\"code\":500090,\"message\":\"ok\",\"data\":[{\"a\":1},{\"a\":2}]}", Message.class);
		assertEquals("500090", message.getCode());
		assertEquals("ok", message.getMessage());
		List<Item> items = message.getDataObject(new TypeToken<List<Item>>() {
		}.getType());
		assertEquals(2, items.size());
		assertEquals(2, items.get(1).a);
		assertEquals("{\"a\":1}", Message.toJson(new Item(1, null)));
	}

	static class Item {
		int a;
		String b;

		Item(int a, String b) {
			this.a = a;
			this.b = b;
		}
	}
}
