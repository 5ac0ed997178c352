/*
 * Posts a profile update for one user as JSON over HTTPS on an AsyncTask background thread, and
 * reports the result to an AgoraHydraManager through handleResponse. The caller builds the task
 * with the manager and must call SetparamsData before execute, because doInBackground reads those
 * fields without checks. sendHTTPCallUsingBody turns the String and Integer attributes into a JSON
 * object, adds a metadata header from Blowfish.encodeValue, and POSTs to the platform's
 * profile/update path. On HTTP 200 the manager gets the raw body with true. Otherwise it gets the
 * leading error code with false, or an empty string after an exception.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AgoraHydraUpdateMember extends AsyncTask<String, Void, String> {
	/**
	 * Filled in by SetparamsData. platformId becomes a URL path segment, and blowfishKey is used
	 * only to build the metadata header.
	 */
	String wbid, agoraGUID, platformId, blowfishKey;
	HashMap<String, Object> attributeDictionary;
	ArrayList<String> members;
	AgoraHydraManager listener;
	AgoraHydraUpdateMember(AgoraHydraManager _listener){
		this.listener = _listener;
	}
	void SetparamsData( String wbid, String agoraGUID, String platformId, String blowfishKey, HashMap<String, Object> attributeDictionary) {
		this.wbid = wbid;
		this.agoraGUID = agoraGUID;
		this.platformId = platformId;
		this.blowfishKey = blowfishKey;
		this.attributeDictionary = attributeDictionary;
	}
	@Override
	protected String doInBackground(String... arg0) {
		// The outcome goes to the listener from inside sendHTTPCallUsingBody, so the task's own
		// result is always null.
		sendHTTPCallUsingBody();
		return null;
	}
	protected void onPostExecute(Long result) {
	}
	
	void sendHTTPCallUsingBody(){
		try {
			// The base comes from the wbnet.hydra.url system property, or the built-in default
			// when it is unset. For platformId "p1" the URL is base + "p1/profile/update".
			String urlString = System.getProperty("wbnet.hydra.url", "https://wwe.hydra.agoragames.com/") + platformId + "/profile/update";
			int numAttributes = 0;
			String hashString = "";
			
			// A null attributeDictionary throws NullPointerException here, and the catch blocks
			// below do not handle it. Entries come out in HashMap iteration order, so field order
			// in the body is not fixed.
			for (Iterator<Map.Entry<String, Object>> iter = attributeDictionary.entrySet().iterator(); iter.hasNext();) {
				//"coins": 5000, "score": 0,
			    Map.Entry<String, Object> entry = iter.next();
			    String key = entry.getKey();
			    Object val = entry.getValue();
			    
			    // Only String and Integer values produce output. Long, Boolean, null and all other
			    // values stay null and are left out of the body.
			    String attributeString = null;
			    if(val instanceof String){
			    	attributeString = JSONObject.quote(key) + ":" + JSONObject.quote((String)val);
			    }
			    else if(val instanceof Integer){
			    	// Integers are written as bare JSON numbers. For example, "coins"→5000 gives
			    	// "coins":5000, while a String value is quoted and escaped.
			    	attributeString = JSONObject.quote(key) + ":" + String.valueOf(((Integer)val).intValue());
			    }
			    
			    if(attributeString != null){
				    // numAttributes counts emitted entries, not map entries, so a skipped value
				    // never leaves a stray leading comma.
				    if(numAttributes != 0){
				    	hashString = hashString + "," + attributeString;
				    }
				    else{
				    	hashString = attributeString;
				    }
				    
					numAttributes = numAttributes + 1;
			    }
			}
			
	   		 // The body is ["<agoraGUID>",{<hashString>}]. For example,
	   		 // ["g1",{"coins":5000,"score":0}], and an empty or all-skipped map gives ["g1",{}].
	   		 URL url = new URL(urlString);
	   		 HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
	   		 // -- SET UP HYDRA HTTP HEADERS AND RETRIEVE DATA --
	   		

	   		 String query = "[\"" + agoraGUID + "\",{" + hashString + "}]";
	         Map<String, String> data = new HashMap<String, String>();
	         data.put("wb_id", wbid);

	         // The header is built from a map that holds only wb_id; the attributes are not part
	         // of it.
	         String x_hydra = Blowfish.encodeValue(data, blowfishKey);
	         
	         conn.setRequestProperty ("x-hydra-metadata", x_hydra);

	   		 conn.setRequestProperty ("Accept", "application/json");
	   		 conn.setRequestProperty ("Content-Type", "application/json");
	   		 conn.setRequestMethod("POST");
	   		 // setDoOutput(true) must come before getOutputStream, which throws otherwise.
	   		 conn.setDoOutput(true);
	         
	       
	         // The literal brackets and quotes make query non-empty, so the body is always
	         // written.
	         if (query.length() > 0) {
	             OutputStream wr = conn.getOutputStream();
	             wr.write( query.getBytes() );
	             wr.flush();
	             wr.close();
	         }
	         // getResponseCode finishes the request and blocks until the status line arrives.
	         int responseCode=conn.getResponseCode();
	         if (responseCode == HttpsURLConnection.HTTP_OK) {
	        	 Log.i("Wbnet","Downloader success");
	        	 byte[] data1 = convertInputStreamToByteArray(conn.getInputStream());
	        	 String response = new String(data1);
		         listener.handleResponse( response, true);
		         conn.disconnect();
	         }
	         else{
	        	 InputStream is = conn.getErrorStream();
	        	 if (is == null) // a status with no body has no error stream
	        		 is = new ByteArrayInputStream(new byte[0]);

	        	    BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        	    StringBuffer strBuffer = new StringBuffer();
	        	    String line;
	        	    while ((line = r.readLine()) != null) {
	        	        strBuffer.append(line);
	        	    }
	        	    r.close();
	        	    conn.disconnect();
	        	    Log.i("Wbnet","Downloader fail" + strBuffer.toString());
	        	    
	        	    // error body looks like "[code,...]"; pass on the leading code
	        	    String result = strBuffer.toString().replace("[", "");
	        	    // For an error body [401,"bad"], removing "[" gives 401,"bad"], and splitting
	        	    // on commas leaves "401". An empty body yields "".
	        	    String error[] = result.split(",");
	        	    result = error[0];
	        	    listener.handleResponse(result, false);
	        	    return;
	         }
		} catch (MalformedURLException e) {
			// Exceptions report a failure with an empty result.
			e.printStackTrace();
			// MalformedURLException is a subclass of IOException, so it has to be caught first to
			// get its own handler.
			listener.handleResponse("", false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse("", false);
		}
	}
	/**
	 * Reads to end of stream one byte at a time through a buffer, then closes the stream.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {

	    // The buffer keeps the byte-at-a-time loop from making a read call on the connection
	    // stream for every byte.
	    BufferedInputStream bis = new BufferedInputStream(inputStream);
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    int result = bis.read();
	    while(result != -1) {
	        buf.write(result);
	        result = bis.read();
	    }        
	    bis.close();
	    return buf.toByteArray();
	}
	public void Success(String res){
		
	}
	public void Fail(){
		
	}
}
