package vn.lanbevan.sdk.lib;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-time codes and request tokens shared with the servers.
 */
public final class TOTPUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private TOTPUtils() {
	}

	/** RFC 6238 style: HMAC-SHA1 of the 30-second step, 6 digits. */
	public static String getCode(String secret, long unixSeconds) {
		if (secret == null || secret.length() == 0) {
			throw new IllegalArgumentException("secret is empty");
		}
		byte[] hash = hmac("HmacSHA1", secret, ByteBuffer.allocate(8).putLong(unixSeconds / 30).array());
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		return String.format(Locale.US, "%06d", binary % 1000000);
	}

	/** Lower-case hex HMAC-SHA256 of data. */
	public static String getToken(String secret, String data) {
		return SecurityUtils.toHex(hmac("HmacSHA256", secret, data.getBytes(UTF8)));
	}

	private static byte[] hmac(String algorithm, String secret, byte[] data) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(secret.getBytes(UTF8), algorithm));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
