/*
 * Fetches profiles for a list of member ids from the remote service with one HTTPS POST, run as an
 * AsyncTask. The AgoraHydraManager fills the fields through SetparamsData, and execute runs
 * sendHTTPCallUsingBody on a worker thread. The reply text is kept in response and passed to the
 * manager's handleResponse. Unlike the account tasks, it does not record the login time. A non-200
 * status reports an empty string instead of the error body.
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

import javax.net.ssl.HttpsURLConnection;

public class AgoraHydraGetMembers extends AsyncTask<String, Void, String> {

	AgoraHydraGetMembers(AgoraHydraManager obj) {
		this.listener = obj;
	}

	public void Fail() {
	}

	protected void onPostExecute(Long result) {
		this.listener.handleResponse(this.response, true);
	}

	public void Success(String str) {
	}

	/**
	 * Must be called before execute. members must be non-null, because its size is read when the
	 * body is built.
	 */
	void SetparamsData(ArrayList<String> members, String wbid, String agoraGUID,
			String platformid, String blowfishKey) {
		this.members = members;
		this.wbid = wbid;
		this.agoraGUID = agoraGUID;
		this.platformId = platformid;
		this.blowfishKey = blowfishKey;
	}

	@Override
	protected String doInBackground(String... arg0) {
		this.sendHTTPCallUsingBody();
		return null;
	}

	void sendHTTPCallUsingBody() {
		try {
			String urlStr = System.getProperty("wbnet.hydra.url", "https://service.example/") + this.platformId
					+ "/profile/get";
			// Builds the optional second array element: for members a and b it becomes ,["a","b"].
			// An empty list leaves it empty.
			String strMembers = "";
			int memberCount = 0;
			for (int i = 0; i < members.size(); i++) {
				if (memberCount == 0) {
					strMembers = ",[\"" + members.get(i) + "\"";
				} else {
					strMembers = strMembers + ",\"" + members.get(i)
							+ "\"";
				}
				memberCount++;
			}
			// Closes the inner array only if at least one id was written, matching the bracket
			// opened with the first id.
			if (memberCount > 0) {
				strMembers = strMembers + "]";
			}

			// Create URL
			URL url = new URL(urlStr);

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			// For guid G and members a, b the body is ["G",["a","b"]]; with no members it is just
			// ["G"].
			String agBody = "[\"" + this.agoraGUID + "\""
					+ strMembers.toString() + "]";

			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			if (agBody.length() > 0) {
				OutputStream wr = null;
				wr = conn.getOutputStream();
				wr.write(agBody.getBytes());
				wr.flush();
				wr.close();
			}
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				Log.i("Wbnet", "Downloader success");
				// Get InputStream
				InputStream is = conn.getInputStream();
				byte[] data = convertInputStreamToByteArray(is);

				
				// Kept in the field as well as passed on, so onPostExecute reads the same text.
				this.response = new String(data);
				listener.handleResponse(this.response, true);
				Log.i("Wbnet", "Downloader success");
			} else {
				Log.i("Wbnet", "Downloader fail");
				// The error stream is not read; the manager gets an empty string with false.
				listener.handleResponse("", false);
			}
			conn.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			listener.handleResponse("", false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse("", false);
		}
	}

	/**
	 * Same byte-by-byte copy as the account tasks; the stream is closed once read returns -1.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int result = bis.read(); result != -1; result = bis.read()) {
			buf.write(result);
		}
		bis.close();
		return buf.toByteArray();
	}

	String blowfishKey;
	String platformId;
	HashMap<String, String> Parm;
	AgoraHydraManager listener;
	String agoraGUID;
	String wbid;
	ArrayList<String> members;
	String response;
}
