package vn.lanbevan.sdk.lib;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public final class SecurityUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private SecurityUtils() {
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String s) {
		return toHex(md5(s));
	}

	/**
	 * The device id the information call returns: Base64 of AES/ECB/PKCS5Padding with the key MD5(otp + secretKey).
	 * Null when it does not decrypt.
	 */
	public static String decryptDeviceId(String encrypted, String otp, String secretKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(otp + secretKey), "AES"));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
