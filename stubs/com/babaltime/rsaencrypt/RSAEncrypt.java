// Stand-in for com.babaltime.rsaencrypt.RSAEncrypt: no registry serves it. Real RSA encryption
// ("RSA/ECB/PKCS1Padding", Base64 NO_WRAP text) with the public key below; the stand-in server
// (standin.StandInServer) holds its private key. Only the members the login/register pages call.
package com.babaltime.rsaencrypt;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgLaO+r9C2PM2vKwNuYU7PneZmoTixjdnXHyZii4sZDVbVM15R6/mxj7xzputYaC3ahBPy2NXbaudTiIgjf/DDxsiJY9HpOSNxr8cUa+R9K6driKBgmVHMiD0VJYXyq0UkASR0eEYCIRGYRaHFY7Isz2qFWZZ9y8fbO+KoBtgeNQIDAQAB";

	public RSAEncrypt(Context context) {
	}

	/** Callers catch nothing, so failures surface as RuntimeException. */
	public String encrypt(String text) {
		try {
			byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
