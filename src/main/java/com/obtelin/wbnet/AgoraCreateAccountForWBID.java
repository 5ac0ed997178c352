/*
 * Creates a profile for one wbid on the remote service with a single HTTPS POST, run as an
 * AsyncTask. The owning AgoraHydraManager supplies the values through SetparamsData before
 * execute. doInBackground then sends the request and reports back through the manager:
 * SetLogintime on status 200, and handleResponse on success, error status or I/O failure. Those
 * callbacks therefore run on the task's worker thread.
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
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AgoraCreateAccountForWBID extends AsyncTask<String, Void, String> {

	AgoraCreateAccountForWBID(AgoraHydraManager obj) {
		this.listener = obj;
	}

	public void Fail() {
	}

	protected void onPostExecute(Long result) {
	}

	public void Success(String str) {
	}

	/**
	 * Must be called before execute, because the fields are read only inside
	 * sendHTTPCallUsingBody.
	 */
	void SetparamsData(String wbid, String platformid, String blowfishKey) {
		this.wbid = wbid;
		this.platformId = platformid;
		this.blowfishKey = blowfishKey;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// The outcome goes through the listener instead of the return value, which is always null.
		this.sendHTTPCallUsingBody();
		return null;
	}

	void sendHTTPCallUsingBody() {
		try {
			// Base URL from the wbnet.hydra.url system property or the default, followed by the
			// platform id and the create path.
			String urlStr = System.getProperty("wbnet.hydra.url", "https://service.example/") + this.platformId
					+ "/profile/create";
			// For wbid W the body is [{"wb_id":"W","platform_account_id":"W"}].
			String acBody = "[{" + "\"wb_id\":\"" + this.wbid + "\","
					+ "\"platform_account_id\":\"" + this.wbid + "\"}]";
			

			Map<String, String> params = new HashMap<String, String>();
			params.put("wb_id", this.wbid);
			// A map holding only wb_id is passed with the key to Blowfish.encodeValue, and the
			// result is sent as the x-hydra-metadata header.
			String encryptedValue = Blowfish.encodeValue(params,
					this.blowfishKey);


			// Create URL
			URL url = new URL(urlStr);

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestProperty("x-hydra-metadata", encryptedValue);

			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			if (acBody.length() > 0) {
				OutputStream wr = null;

				wr = conn.getOutputStream();
				// getBytes encodes the body with the platform's default charset.
				wr.write(acBody.getBytes());
				wr.flush();
				wr.close();
			}
			// Only status 200 counts as success. Any other status passes the error-stream body
			// with false, and an exception passes "" with false.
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
				Log.i("Wbnet", "Downloader success");
				
				listener.handleResponse(response, true);
			} else {
				// A non-200 reply still delivers its error-stream body. The manager uses it only
				// when success is true, so here it is effectively discarded.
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
	 * Copies the stream byte by byte until read returns -1, then closes it. The buffer avoids one
	 * underlying read per byte.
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
