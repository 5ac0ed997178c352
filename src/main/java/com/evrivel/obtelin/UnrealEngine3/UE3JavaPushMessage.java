/*
 * Builds a JSON push request for one device and sends it as a blocking HTTP POST with Basic
 * authentication, taking the endpoint, app key and master secret from system properties with
 * placeholder defaults. doInBackground runs on the calling thread, returns null on every path and
 * only logs or prints the outcome; the response body is read and discarded.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import lanvilia.google.util.Base64;

public class UE3JavaPushMessage  
{
	String message = null;
	String APID    = null;
	/**
	 * Seconds from now at which the push is scheduled, turned into a UTC timestamp by GetUTCTime.
	 */
	int    delay;

	public UE3JavaPushMessage(String message, int delay, String APID)
	{
		this.message = message;
		this.delay   = delay;
		this.APID    = APID;
	}

	public String doInBackground()
	{
		try 
		{
			//创建URL对象
			URL url = new URL(System.getProperty("push.url", "https://go.urbanairship.com//api/push/"));

			// Opens a connection to specified URL.                  
			//conn 打开连接 指定的URL
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// for POST only - START  
			String appKey = System.getProperty("push.appKey", "YOUR_APP_KEY");
			String appMasterSecret = System.getProperty("push.appMasterSecret", "YOUR_APP_MASTER_SECRET");
			// Basic authentication sends key:secret in Base64; trim removes surrounding whitespace
			// from the encoded text before it goes into the header.
			String authString = appKey + ":" + appMasterSecret;
			String authStringBase64 = Base64.encode(authString.getBytes());
			authStringBase64 = authStringBase64.trim();

			String content = CreatMessage();

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Authorization", "Basic " +authStringBase64);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);


			OutputStream wr = conn.getOutputStream();
			wr.write(content.getBytes());
			wr.flush();
			wr.close();       
			
			int responseCode = conn.getResponseCode();


			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				Log.i("push","push success");
				convertInputStreamToByteArray(conn.getInputStream());
			} 
			else 
			{    
				convertInputStreamToByteArray(conn.getErrorStream());
				Log.i("Wbnet", "Downloader fail");
			}              
			conn.disconnect();
			return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;


	}
	
	/**
	 * For message Hi and APID abc the payload is {"android": {"alert": "Hi"}, "apids":
	 * ["abc"],"aliases": ["some_alias"],"schedule_for": [...]}, with the delayed UTC time as
	 * scheduled_time.
	 */
	private String CreatMessage()
	{
		//push message ALIAS
		String time = (String) GetUTCTime(delay) ;
		
		return "{"+
				"\"android\": {" +
					"\"alert\": \"" + escapeJson(message) + "\"}, " +
				"\"apids\": [\"" + escapeJson(APID) + "\"]" +//测试组apid
				",\"aliases\": [\"some_alias\"]" +
				",\"schedule_for\": [{\"alias\": \"some_alias\", \"scheduled_time\":\""+time+"\"}]" +
				""+
		"}";
	}

	//escape characters that would break the JSON string literal
	private static String escapeJson(String value)
	{
		if(value == null)
			return null;
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Subtracting the default zone's raw and daylight offsets turns local time into UTC clock
	 * time, and delay*1000L adds the delay: at UTC+8 with no DST and delay 90, a local 20:00:00 is
	 * formatted as 12:01:30Z. The locale argument does not change the zone.
	 */
	public CharSequence GetUTCTime(int delay)
	{
// 得到日历  
		Calendar cal = Calendar.getInstance(Locale.CHINA);  
// 取出时区偏移量  
		int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);   
// 取出夏令时偏移量  
		int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);  
// 从本地时间里扣除这些差量，即可以取出UTC时间  
		cal.setTimeInMillis(cal.getTimeInMillis() - (zoneOffset + dstOffset - delay*1000L));  
		
		return DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", cal);  
		
	}

	/**
	 * Reads byte by byte through the buffer until -1, closes the stream and returns everything
	 * read; an empty stream gives an empty array.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream is)throws IOException
	{   
		BufferedInputStream bis = new BufferedInputStream(is);   
		ByteArrayOutputStream buf = new ByteArrayOutputStream();    
		int result = bis.read();   
		while (result != -1)    
		{          
			buf.write(result);     
			result = bis.read();    
		} 
		bis.close();
		return buf.toByteArray();
	}
}
