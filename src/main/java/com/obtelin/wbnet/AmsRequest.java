/*
 * Runs one account-service call on an AsyncTask thread. A subclass passes its operation and
 * service path to the constructor, and its SetparamsData fills Parm. execute then builds the
 * envelope from Parm, POSTs it and parses the reply. handleResponse is called on that background
 * thread with whatever result or failure returns, and subclasses override those two methods to
 * shape what WsdlManager receives. As with any AsyncTask, an instance can be executed only once.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One SOAP 1.1 call to the account service, sent the way AmsAuthenticate sends AuthenticateWbid:
 * the operation's element in the AMS namespace holds one child per parameter and SOAPAction names
 * the operation. A 200 reply hands the operation's Result element to the WsdlManager through
 * result(); any other reply hands on the error body with false.
 */
abstract class AmsRequest extends AsyncTask<String, Void, String> {
	/**
	 * Used twice: as the xmlns of the operation element, and as the SOAPAction, which is this
	 * namespace, a slash and the operation name.
	 */
	static final String NAMESPACE = "http://www.turbine.com/SE/AMS";

	/**
	 * Insertion-ordered, so the envelope's children follow the SetparamsData order; putting a key
	 * again replaces its value but keeps its first place.
	 */
	final Map<String, String> Parm = new LinkedHashMap<String, String>();
	final WsdlManager listener;
	private final String operation;
	private final String service;

	AmsRequest(WsdlManager listener, String operation, String service) {
		this.listener = listener;
		this.operation = operation;
		this.service = service;
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(WsdlManager.hostName + service).openConnection();
			byte[] body = envelope11().getBytes("UTF-8");
			conn.setRequestProperty("SOAPAction", NAMESPACE + "/" + operation);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Ten seconds each for connecting and for reading; a timeout throws and is reported
			// through the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			OutputStream wr = conn.getOutputStream();
			wr.write(body);
			wr.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream());
				// The Result element is the first one named operation + "Result", e.g.
				// LookupWBIDResult; item(0) is null when the reply has none, and result then
				// receives null.
				listener.handleResponse(result((Element) doc.getElementsByTagName(operation + "Result").item(0)), true);
			} else {
				// Any code other than 200 reads the error stream as UTF-8 and passes it through
				// failure, with false.
				listener.handleResponse(failure(new String(AmsAuthenticate.convertInputStreamToByteArray(conn.getErrorStream()), "UTF-8")), false);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors while building, sending or parsing all end here, with failure("") and false.
			listener.handleResponse(failure(""), false);
		}
		return null;
	}

	/** The text of the Result element, or null when the reply has none. */
	Object result(Element result) {
		return result == null ? null : result.getTextContent();
	}

	Object failure(String body) {
		return body;
	}

	/**
	 * Builds soap:Envelope, then soap:Body, then the operation element carrying the AMS namespace,
	 * with one child per Parm entry; e.g. {realm=x} adds <realm>x</realm>.
	 */
	String envelope11() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element envelope = doc.createElement("soap:Envelope");
		envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		doc.appendChild(envelope);
		Element body = doc.createElement("soap:Body");
		envelope.appendChild(body);
		Element call = doc.createElement(operation);
		call.setAttribute("xmlns", NAMESPACE);
		body.appendChild(call);
		for (Map.Entry<String, String> entry : Parm.entrySet()) {
			Element parm = doc.createElement(entry.getKey());
			parm.appendChild(doc.createTextNode(entry.getValue() == null ? "" : entry.getValue()));
			call.appendChild(parm);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(bos));
		return bos.toString("UTF-8");
	}
}
