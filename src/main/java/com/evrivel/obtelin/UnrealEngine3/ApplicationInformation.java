package com.evrivel.obtelin.UnrealEngine3;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.io.File;
import java.util.zip.CRC32;

/**
 * Device and package facts that Flurry and KontAgent send with the engine data. Each is read from
 * the running UE3JavaApp, its package and the device.
 */
class ApplicationInformation
{
	/** 1 for a debuggable (development) build, else 0. */
	static int CheckHeader()
	{
		return (UE3JavaApp.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
	}

	static String GetModel()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	static String GetDeviceType()
	{
		int size = UE3JavaApp.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
	}

	/** Crash dumps UE3JavaApp found at start. */
	static long GetNumCrashes()
	{
		return UE3JavaApp.instance.NumCrashDumps;
	}

	static long GetNumMemoryWarnings()
	{
		return UE3JavaApp.instance.NumMemoryWarnings;
	}

	/** CRC32, in hex, of the names and sizes of the downloaded content in the app's external files. */
	static String ScanForDLC()
	{
		CRC32 crc = new CRC32();
		File[] files = UE3JavaApp.instance.getExternalFilesDir(null).listFiles();
		if (files != null)
		{
			java.util.Arrays.sort(files);
			for (File file : files)
			{
				crc.update((file.getName() + ":" + file.length() + ";").getBytes());
			}
		}
		return Long.toHexString(crc.getValue());
	}

	static String GetAppVersion()
	{
		try
		{
			return UE3JavaApp.instance.getPackageManager().getPackageInfo(UE3JavaApp.instance.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	static String GetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
