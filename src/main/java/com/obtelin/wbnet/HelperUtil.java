package com.obtelin.wbnet;

public class HelperUtil
{
	// Two hex digits per byte, upper case; Blowfish lowercases the result.
	public static String toHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
