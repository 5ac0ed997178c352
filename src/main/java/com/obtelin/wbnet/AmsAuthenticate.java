/*
 * Authenticates a user against a SOAP 1.1 service on an AsyncTask background thread and passes the
 * result to a WsdlManager through handleResponse. SetparamsData fills the Parm map, and
 * doInBackground then runs envelope11 to turn Parm into an AuthenticateWbid request, which
 * sendHTTPCallUsingBody POSTs with a SOAPAction header. On HTTP 200, unenvelope11 pulls out the
 * text of AuthenticateWbidResult, and a missing result counts as failure. A non-200 status passes
 * the raw error body, and an exception passes whatever data held, in both cases with false.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AmsAuthenticate extends AsyncTask<String, Void, String> {
	/**
	 * Each entry becomes one child element of AuthenticateWbid, named by its key. Being a HashMap,
	 * element order follows iteration order.
	 */
	HashMap<String, String> Parm = new HashMap<String, String>();
	String consoleTicket, realm, consoleId, wbEmail, password, title, uniqueId;
	WsdlManager listener;
	AmsAuthenticate(WsdlManager _listener){
		this.listener = _listener;
	}
	/**
	 * The consoleTicket argument is not used; the map always gets " " for it. An empty password
	 * becomes "`", and a null password throws NullPointerException from isEmpty.
	 */
	void SetparamsData(String consoleTicket, String realm, String consoleId, String wbemail, String password, String title, String uniqueId){
		Parm.put("consoleTicket", " ");
		Parm.put("realm", realm);
		Parm.put("consoleId", consoleId);
		Parm.put("wbEmail", wbemail);
		Parm.put("password", (password.isEmpty() ? "`" : password));
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
	}
	@Override
	protected String doInBackground(String... arg0) {

		String message = envelope11();
		
		// The SOAPAction value names the operation. The address is the wbnet.ams.url system
		// property or its default, plus the service path.
		sendHTTPCallUsingBody( message, "http://www.turbine.com/SE/AMS/AuthenticateWbid",System.getProperty("wbnet.ams.url", "https://cls.auth.example")+"/cls/wbauthentication.asmx");
		
		return null;
	}
	protected void onPostExecute(Long result) {
	}
	/**
	 * If the parser or transformer cannot be configured, the result is "". sendHTTPCallUsingBody
	 * then skips writing a body, because query.length() is 0.
	 */
	String envelope11(){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String message = "";
		 DocumentBuilder db;
		try {
			db = factory.newDocumentBuilder();
			Document doc = db.newDocument();
			
			// The factory is not namespace-aware, so "soap:Envelope" is a literal element name and
			// the xmlns declarations are plain attributes.
			Element envelope = doc.createElement("soap:Envelope");
			doc.appendChild(envelope);
			
			envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
			
			Element Body = doc.createElement("soap:Body");
			envelope.appendChild(Body);
			
			Element WbAuthenticationSvc = doc.createElement("AuthenticateWbid");
			// The xmlns attribute puts AuthenticateWbid and its undeclared child elements in the
			// service namespace in the serialized text.
			WbAuthenticationSvc.setAttribute("xmlns", "http://www.turbine.com/SE/AMS");
			
			// one child element per request parameter
			for (Iterator<Map.Entry<String, String>> iter = Parm.entrySet().iterator(); iter.hasNext();) {
			    Map.Entry<String, String> entry = iter.next();
			    Object key = entry.getKey();
			    Object val = entry.getValue();
			    Element parms = doc.createElement(key.toString());
			    parms.appendChild(doc.createTextNode(val.toString()));
			    WbAuthenticationSvc.appendChild(parms);
			}
			
			Body.appendChild(WbAuthenticationSvc);
			Transformer transformer;
			TransformerFactory tf = TransformerFactory.newInstance();
			try {
				transformer = tf.newTransformer();
				// ENCODING sets the declared output charset, and the transform writes the DOM
				// tree, XML declaration included, into bos.
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				transformer.transform(new DOMSource(doc), 
						new StreamResult(bos));
				message = bos.toString();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		
		return message;
	}
	void sendHTTPCallUsingBody(String query, String aC, String addr){
		InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String data = "";
		try {
	   		 URL url = new URL(addr);
	   		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	         // The body is encoded into bos first so that Content-Length carries the UTF-8 byte
	         // count and not the character count.
	         bos.write(query.getBytes("UTF-8"));

	   		 conn.setRequestProperty ("SOAPAction", aC);
	   		 conn.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
	         conn.setRequestProperty("Content-Length", String.valueOf(bos.size()));
	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         
	         conn.setRequestProperty("Host", url.getHost());
	         conn.setRequestMethod("POST");
	         // Connect and read each time out after 10 seconds. A timeout raises
	         // SocketTimeoutException, an IOException, which is reported as a failure below.
	         conn.setConnectTimeout(10000);
	         conn.setReadTimeout(10000);
	         conn.getRequestProperties();
	         
	         if (query.length() > 0) {
	             OutputStream wr = conn.getOutputStream();
	             wr.write( bos.toByteArray() );
	             wr.flush();
	             wr.close();
	         }
	         int responseCode=conn.getResponseCode();
	         
	         conn.getResponseMessage();
	         if (responseCode == HttpURLConnection.HTTP_OK) {
		         Log.i("Wbnet","Downloader success");
		         is = conn.getInputStream();
		         // unenvelope11 returns null on parse errors or when there is no result text,
		         // which the next call treats as failure.
		         data = unenvelope11(is);
		         is.close();
		         // A reply without a result is a failure, passed on as "" like other failures.
		         listener.handleResponse(data == null ? "" : data, data != null);
	         }
	         else{
	        	 // The raw error body is passed on as it is, without SOAP parsing.
	        	 byte[] datas = convertInputStreamToByteArray(conn.getErrorStream());
	        	 data = new String(datas);
	        	 listener.handleResponse(data, false);
	        	 Log.i("Wbnet","Downloader fail");
	        	 
	         }
	         conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// data is "" unless the exception came after it was filled, in which case the partial
			// result goes out with false.
			listener.handleResponse(data, false);
			
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse(data, false);
		}
	}
	
	/**
	 * Reads to the end of the stream one byte at a time through a buffer, then closes the stream.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {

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
	/**
	 * Returns the text of the first child of the first AuthenticateWbidResult element, or null on
	 * parse errors or when that element is missing or empty. Entity references are not expanded.
	 */
	public String unenvelope11(InputStream is){
		
		// setExpandEntityReferences(false) keeps entity references as nodes, so their replacement
		// text is not inlined into the result.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		 DocumentBuilder db;
		try {
			db = factory.newDocumentBuilder();
			Document doc = db.parse(is);
			// The search is by literal tag name on a non-namespace-aware parse, so a prefixed
			// element such as ns:AuthenticateWbidResult would not match.
			NodeList list = doc.getDocumentElement().getElementsByTagName("AuthenticateWbidResult");
			Element AuthenticateWbidResult = (Element)list.item(0);
			if (AuthenticateWbidResult == null || AuthenticateWbidResult.getFirstChild() == null)
				return null;
			// If the first child is an element rather than text, getNodeValue returns null, which
			// the caller reports as failure.
			return AuthenticateWbidResult.getFirstChild().getNodeValue();
			
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
