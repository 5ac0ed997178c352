/*
 * Looks up the guid and name stored for one wbid on the remote service with a single HTTPS POST,
 * run as an AsyncTask. The AgoraHydraManager sets the fields with SetparamsData, and execute runs
 * the request on a worker thread. The outcome reaches the manager through SetLogintime on status
 * 200, and through handleResponse on success, error status or I/O failure. handleResponse parses
 * the reply while the state is AS_GETTING_ACCOUNT.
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
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class AgoraGetAccountForWBID extends AsyncTask<String, Void, String> {

	AgoraGetAccountForWBID(AgoraHydraManager obj) {
		this.listener = obj;
	}

	public void Fail() {
	}

	protected void onPostExecute(Long result) {
	}

	public void Success(String str) {
	}

	/**
	 * Must precede execute, since sendHTTPCallUsingBody reads these fields.
	 */
	void SetparamsData(String wbid, String platformid, String blowfishKey) {
		this.wbid = wbid;
		this.platformId = platformid;
		this.blowfishKey = blowfishKey;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Runs on the AsyncTask worker thread; results go through the listener, and the returned
		// value is always null.
		this.sendHTTPCallUsingBody();
		return null;
	}

	void sendHTTPCallUsingBody() {
		try {
			// Base URL from the wbnet.hydra.url system property or the default, then the platform
			// id and the lookup path.
			String urlStr = System.getProperty("wbnet.hydra.url", "https://service.example/") + this.platformId
					+ "/profile/get_by_wb_id";
			// Create URL
			URL url = new URL(urlStr);

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			// For wbid W the body is ["W",["guid","name"]], naming the two fields that
			// handlegetAccountComplete later reads from the reply.
			String agBody = "[\"" + this.wbid + "\",[\"guid\",\"name\"]]";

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
			// Only status 200 counts as success. Other statuses forward the error body with false,
			// and an exception forwards "" with false.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				// 데이타 얻기시간을 기록한다.
				long date = conn.getDate();
				listener.SetLogintime(date);

				Log.i("Wbnet", "Downloader success");
				// Get InputStream
				InputStream is = conn.getInputStream();
				byte[] data = convertInputStreamToByteArray(is);

				
				String response = new String(data);
				listener.handleResponse(response, true);
				Log.i("Wbnet", "Downloader success");
			} else {
				// The error body is forwarded, but with success false the manager reports an empty
				// result regardless of its content.
				InputStream is = conn.getErrorStream();
				byte[] data = convertInputStreamToByteArray(is);

				
				String response = new String(data);
				Log.i("Wbnet", "Downloader fail");

				listener.handleResponse(response, false);
				Log.i("Wbnet", "Downloader fail");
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
	 * Copies one byte at a time until end of stream, then closes it. An IOException here reaches
	 * the outer catch and is reported as a failure.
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
	String wbid;

}
