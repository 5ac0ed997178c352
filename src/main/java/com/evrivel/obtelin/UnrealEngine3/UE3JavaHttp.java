/*
 * Sends one HTTP request on a background thread and hands the outcome to the native engine through
 * UE3JavaApp.NativeCallback_FHttpResponseInit, keyed by the caller's responseAddress.
 * ProcessRequest only starts the thread and returns true at once, so the caller learns the result
 * only from that callback, which reports the status, an error flag and the body text.
 */
package com.evrivel.obtelin.UnrealEngine3;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UE3JavaHttp {

    public UE3JavaHttp()
    {
    }

    /**
     * Returns true even when the request later fails; responseAddress is not read here, only
     * passed back unchanged so the native side can match the reply to its request.
     */
    public boolean ProcessRequest(final int responseAddress, final String Content, final String Verb, final String URLString, final String strHeaders)
    {
    	Thread httpThread = new Thread(new Runnable()
    	{
    		// Kept as fields of the Runnable so the finally block reports whatever the try block
    		// reached; left untouched they mean failure with code -1.
    		private int ResponseCode = -1;
    		private boolean hadError = true;

    		public void run()
    		{
				Logger.LogOut("Request - URLString  " + URLString);
				Logger.LogOut("Request - Verb  " + Verb);
				Logger.LogOut("Request - Content  " + Content);
				Logger.LogOut("Request - strHeaders " + strHeaders);
				String strContent ="";

				if(URLString.equals(null) == false)
				{  
					HttpURLConnection conn = null;
					try 
					{  
						URL url = new URL(URLString);                    
						// Opens a connection to specified URL.                  
						conn = (HttpURLConnection) url.openConnection(); 

						// Headers come as name=value pairs split by semicolons; the limit of 2
						// keeps later equals signs in the value, so "A=1;B=x=y" sets A: 1 and B:
						// x=y.
						String Headers[]=strHeaders.split(";");
						for(int i=0;i<Headers.length;i++)
						{
							String Header[]=Headers[i].split("=", 2);
							// an empty entry, or one without "=", names no header
							if(Header.length == 2)
								conn.setRequestProperty(Header[0], Header[1]);
						}

						conn.setDoInput(true);
						conn.setReadTimeout(5000 /* milliseconds */);
						conn.setConnectTimeout(5000 /* milliseconds */);
						conn.setRequestMethod(Verb);
						if(Verb.equals("POST") || Verb.equals("PUT"))
						{
							// for POST and PUT only - START  
							conn.setDoOutput(true); 
							OutputStream out = new BufferedOutputStream(conn.getOutputStream()); 
							out.write(Content.getBytes()); 
							out.close();  
							// for POST and PUT only - END  
						}
						ResponseCode = conn.getResponseCode();
						InputStream resp;
						
						// Only 200 counts as success: a 201 or 204 still sets hadError and takes
						// the error stream.
						if(ResponseCode == HttpURLConnection.HTTP_OK)
						{
							resp = conn.getInputStream();
							hadError = false;
						}
						else
						{
							resp = conn.getErrorStream();
							hadError = true;
						}
						
						// a reply with no body (such as 204) has no error stream
						if(resp != null)
						{
							BufferedReader reader = new BufferedReader(new InputStreamReader(resp));
							StringBuffer strBuffer = new StringBuffer();
							String inputString;
							// readLine drops line endings, so a body with the two lines "a" and
							// "b" arrives as "ab".
							while((inputString = reader.readLine()) != null)
							{
								strBuffer.append(inputString);
							}	                    
							reader.close();
							strContent = strBuffer.toString(); 
						}
						Logger.LogOut("Content" + strContent );
						
					} catch (IOException e) {  
						e.printStackTrace();
						// Any I/O failure, including a timeout, is reported as 400 with hadError
						// set.
						ResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
						hadError = true;
					}
					finally
					{
						if(conn != null)
							conn.disconnect(); 
						Logger.LogOut("Http Test - CallJava__JavaRecive_ProcessRequest responseAddress= " + responseAddress);
						UE3JavaApp.NativeCallback_FHttpResponseInit(responseAddress, hadError, ResponseCode, strContent);
					}

				} 

				return;

    		}
    	});

    	httpThread.start();

    	//instantly return info
    	return true;
    }

}
