/*
 * Encrypts a value with Blowfish in ECB mode: BinaryPacker packs it to bytes, doPadding fills them
 * to a multiple of eight, and the cipher output is returned as lowercase hex.
 */
package com.obtelin.wbnet;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Blowfish
{
	static byte[] doPadding(byte[] bytes)
	{
		// The pad runs from 8 to 15 bytes: 5 bytes get 3+8=11 (16 total), and 8 bytes get 8 (16
		// total).
		int padAmt = 8 - bytes.length % 8;
		if (padAmt != 8)
			padAmt += 8;
		byte[] result = new byte[bytes.length + padAmt];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		for (int i=0; i < padAmt; i++)
		{
			result[bytes.length + i] = (byte)i;
		}
		return result;
	}


	public static String encodeValue(Object valueToEncrypt, String encryptKey)
	{
		try {

			Cipher cNoPadding = Cipher.getInstance("Blowfish/ECB/NoPadding");

			byte[] keyBytes = encryptKey.getBytes();
			byte[] objectBytes = BinaryPacker.encode(valueToEncrypt);

			SecretKeySpec key = new SecretKeySpec(keyBytes, "Blowfish");

			System.out.println(keyBytes.length);
			System.out.println(Cipher.getMaxAllowedKeyLength("Blowfish"));

			cNoPadding.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = doPadding(objectBytes);

			bytes = cNoPadding.doFinal(bytes);
			return HelperUtil.toHex(bytes).toLowerCase();
		}
        catch (Exception e)
        {
            Log.d("dev",e.toString());
        }

		// Reached only after an exception, which is logged.
		return null;
	}
}
