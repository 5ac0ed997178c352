/*
 * Posts one user's attributes over HTTPS, nested under a named member key, on an AsyncTask
 * background thread, and reports the result to an AgoraHydraManager through handleResponse.
 * SetparamsData must run before execute, because the request is built entirely from those fields.
 * sendHTTPCallUsingBody serialises the String and Integer attributes, wraps them with wb_id and
 * the member key, adds a metadata header from Blowfish.encodeValue, and POSTs to the platform's
 * profile/update path. A 200 passes the raw body with true. Every other outcome passes "" with
 * false.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AgoraHydraUpdateMemberHashTable extends AsyncTask<String, Void, String> {
	/**
	 * member becomes the JSON key that holds the attribute object. The other fields match the
	 * request parameters of the same names.
	 */
	String wbid, agoraGUID, platformId, blowfishKey, member;
	HashMap<String, Object> attributeDictionary;
	ArrayList<String> members;
	AgoraHydraManager listener;
	AgoraHydraUpdateMemberHashTable(AgoraHydraManager _listener){
		this.listener = _listener;
	}
	void SetparamsData(String member, String wbid, String agoraGUID, String platformId, String blowfishKey, HashMap<String, Object> attributeDictionary) {
		this.member = member;
		this.wbid = wbid;
		this.agoraGUID = agoraGUID;
		this.platformId = platformId;
		this.blowfishKey = blowfishKey;
		this.attributeDictionary = attributeDictionary;
	}
	@Override
	protected String doInBackground(String... arg0) {
		// Results reach the listener directly, so doInBackground returns null.
		sendHTTPCallUsingBody();
		return null;
	}
	protected void onPostExecute(Long result) {
	}
	
	void sendHTTPCallUsingBody(){
		try {
			// The URL is the system property wbnet.hydra.url or the default base, then platformId,
			// then /profile/update.
			String urlString = System.getProperty("wbnet.hydra.url", "https://wwe.hydra.agoragames.com/") + platformId + "/profile/update";
			int numAttributes = 0;
			String hashString = "";
			
			// Values that are neither String nor Integer, including null, are dropped. Order
			// follows HashMap iteration.
			for (Iterator<Map.Entry<String, Object>> iter = attributeDictionary.entrySet().iterator(); iter.hasNext();) {
				//"coins": 5000, "score": 0,
			    Map.Entry<String, Object> entry = iter.next();
			    String key = entry.getKey();
			    Object val = entry.getValue();
			    
			    String attributeString = null;
			    if(val instanceof String){
			    	attributeString = JSONObject.quote(key) + ":" + JSONObject.quote((String)val);
			    }
			    else if(val instanceof Integer){
			    	// Integers go in unquoted; Strings are escaped with JSONObject.quote.
			    	attributeString = JSONObject.quote(key) + ":" + String.valueOf(((Integer)val).intValue());
			    }
			    
			    if(attributeString != null){
				    // The comma is inserted only after the first emitted entry, so skipped values
				    // leave no gaps.
				    if(numAttributes != 0){
				    	hashString = hashString + "," + attributeString;
				    }
				    else{
				    	hashString = attributeString;
				    }
				    
					numAttributes = numAttributes + 1;
			    }
			}
			
	   		 // The body has the form ["g1",{"wb_id":"W1","inv":{"coins":5000}}] for member "inv".
	   		 // wbid is placed between quotes without escaping, while member is escaped with quote.
	   		 URL url = new URL(urlString);
	   		 HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
	   		 // -- SET UP HYDRA HTTP HEADERS AND RETRIEVE DATA --
	   		

	   		 String query = "[\"" + agoraGUID + "\",{\"wb_id\":\"" + wbid + "\"," + JSONObject.quote(member) + ":{" + hashString + "}}]";
	         Map<String, String> data = new HashMap<String, String>();
	         data.put("wb_id", wbid);

	         // The metadata header covers only wb_id, not the member or the attributes.
	         String x_hydra = Blowfish.encodeValue(data, blowfishKey);
	         
	         conn.setRequestProperty ("x-hydra-metadata", x_hydra);

	   		 conn.setRequestProperty ("Accept", "application/json");
	   		 conn.setRequestProperty ("Content-Type", "application/json");
	   		 conn.setRequestMethod("POST");
	   		 // setDoOutput(true) is required before the output stream can be opened.
	   		 conn.setDoOutput(true);
	         
	       
	         // The literal JSON punctuation keeps query non-empty, so this branch always runs.
	         if (query.length() > 0) {
	             OutputStream wr = conn.getOutputStream();
	             wr.write( query.getBytes() );
	             wr.flush();
	             wr.close();
	         }
	         
	         // This call completes the POST and blocks for the status.
	         int responseCode = conn.getResponseCode();
         
	         if (responseCode == HttpsURLConnection.HTTP_OK) {
	        	 Log.i("Wbnet","Downloader success");
	        	 byte[] data1 = convertInputStreamToByteArray(conn.getInputStream());
	        	 String response = new String(data1);
	        	 
		         listener.handleResponse( response, true);
	         }
	         else{
    	    	// Unlike AgoraHydraUpdateMember, the error body is never read, so any non-200
    	    	// status reports just "" and false.
    	    	Log.i("Wbnet","Downloader fail");
	       	    listener.handleResponse("", false);
	       	    
	         }
	         // The connection is disconnected after both status branches, but not when an
	         // exception jumps to the catch blocks.
	         conn.disconnect();
		} catch (MalformedURLException e) {
			// Exceptions report a failure, as a refused update does.
			e.printStackTrace();
			listener.handleResponse("", false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse("", false);
		}
	}
	/**
	 * Reads to end of stream one byte at a time, then closes the stream.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {

		// Bytes are read one at a time through the buffer until read returns -1.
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
