/* Stand-in for the game's servers: account, profile and push services, on this machine. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the servers the game talks to, which are not part of this program: the account
 * service (AMS, SOAP), the profile service (Hydra, JSON) and the push service, plus /echo for the
 * engine's own HTTP requests (it answers the method, headers and body it received). One HTTPS server on this machine, its certificate made at build time
 * (the keystore that javax.net.ssl.trustStore names); it sets the address settings to itself.
 * Accounts and profiles are kept in memory. Each request it receives is recorded as "server <- ".
 */
public final class Server {
	private static Server instance;

	private final HttpsServer https;
	private final AtomicInteger inFlight = new AtomicInteger();
	private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>(); // email -> password, wbId, optIn
	private final Map<String, String> tickets = new LinkedHashMap<String, String>(); // ticket -> email
	private final Map<String, JSONObject> profiles = new LinkedHashMap<String, JSONObject>(); // guid -> profile
	private int wbIdsMade, guidsMade; // ids are numbered in the order they are made, so that a script can name them

	public static synchronized Server get() throws Exception {
		if (instance == null) {
			instance = new Server();
			System.setProperty("wbnet.ams.url", instance.url());
			System.setProperty("wbnet.hydra.url", instance.url() + "/");
			System.setProperty("push.url", instance.url() + "/api/push/");
		}
		return instance;
	}

	private Server() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		https.createContext("/", this::handle);
		https.start();
	}

	public String url() {
		return "https://localhost:" + https.getAddress().getPort();
	}

	public boolean busy() {
		return inFlight.get() > 0;
	}

	public synchronized void reset() {
		accounts.clear();
		tickets.clear();
		profiles.clear();
		wbIdsMade = 0;
		guidsMade = 0;
	}

	/** An account as the account service would hold it; returns its WB ID. */
	public synchronized String addAccount(String email, String password) {
		String wbId = "wb-" + ++wbIdsMade;
		accounts.put(email, new String[] { password, wbId, "false" });
		return wbId;
	}

	public synchronized String[] account(String email) {
		return accounts.get(email);
	}

	/** A profile as the profile service would hold it; returns its guid. */
	public synchronized String addProfile(String wbId, String name) {
		String guid = "guid-" + ++guidsMade;
		JSONObject profile = new JSONObject();
		put(profile, "guid", guid);
		put(profile, "wb_id", wbId);
		put(profile, "name", name);
		profiles.put(guid, profile);
		return guid;
	}

	public synchronized JSONObject profile(String guid) {
		return profiles.get(guid);
	}

	private void handle(HttpExchange exchange) {
		inFlight.incrementAndGet();
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher hydra = Pattern.compile("/[^/]+/profile/(\\w+)").matcher(path);
			Object[] reply;
			synchronized (this) {
				if (path.startsWith("/cls/")) {
					reply = ams(exchange.getRequestHeaders().getFirst("SOAPAction"), body);
				} else if (hydra.matches()) {
					reply = hydra(hydra.group(1), exchange.getRequestHeaders().getFirst("x-hydra-metadata"), body);
				} else if (path.equals("/api/push/")) {
					reply = push(exchange.getRequestHeaders().getFirst("Authorization"), body);
				} else if (path.equals("/echo")) {
					Map<String, String> headers = new TreeMap<String, String>();
					exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
					headers.keySet().removeAll(Arrays.asList("Host", "Connection", "Content-length", "User-agent")); // the transport's own
					String echo = exchange.getRequestMethod() + " /echo " + headers + " " + body;
					Transcript.add("server <- " + echo);
					reply = new Object[] { 200, echo };
				} else {
					Transcript.add("server <- " + exchange.getRequestMethod() + " " + path);
					reply = new Object[] { 404, "no such service" };
				}
			}
			byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders((Integer) reply[0], out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		} finally {
			inFlight.decrementAndGet();
		}
	}

	// ---- account service: SOAP 1.1, one operation a call, named by SOAPAction

	private Object[] ams(String soapAction, String body) throws Exception {
		String operation = soapAction.substring(soapAction.lastIndexOf('/') + 1);
		Element call = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getElementsByTagName(operation).item(0);
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(n.getNodeName(), n.getTextContent());
			}
		}
		String email = p.get("wbEmail");
		Transcript.add("server <- AMS " + operation + " " + email + (p.containsKey("optIn") ? " optIn=" + p.get("optIn") : ""));
		String[] account = accounts.get(email);
		String[] byTicket = accounts.get(tickets.get(p.get("authenticationTicket")));
		switch (operation) {
		case "AuthenticateWbid":
			if (account == null) {
				return fault("The account " + email + " was not found.");
			}
			if (!account[0].equals(p.get("password"))) {
				return fault("Authentication failure for " + email + ".");
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, email);
			return result(operation, escape(ticket));
		case "CreateAccount":
			if (account != null) {
				return fault("The email " + email + " is already in use.");
			}
			return result(operation, escape(addAccount(email, p.get("password"))));
		case "GetSubscriptionInformation":
			if (byTicket == null) {
				return fault("Invalid ticket.");
			}
			return result(operation, "<AccountId>" + byTicket[1].hashCode() + "</AccountId><SubscriptionId>sub-" + escape(byTicket[1])
					+ "</SubscriptionId><WbidAccountId>" + escape(byTicket[1]) + "</WbidAccountId>");
		case "SetOptIn":
			if (byTicket == null) {
				return fault("Invalid ticket.");
			}
			byTicket[2] = p.get("optIn");
			return result(operation, "true");
		case "ResetPassword":
			return result(operation, account == null ? "0" : "1");
		default:
			return fault("Unknown operation " + operation);
		}
	}

	private static Object[] result(String operation, String xml) {
		return new Object[] { 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + operation + "Response xmlns=\"http://www.turbine.com/SE/AMS\"><" + operation + "Result>" + xml + "</" + operation + "Result></"
				+ operation + "Response></soap:Body></soap:Envelope>" };
	}

	private static Object[] fault(String message) {
		return new Object[] { 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>" };
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- profile service: JSON arrays in, JSON out; errors are [status, "message"]

	private Object[] hydra(String operation, String metadata, String body) throws Exception {
		Transcript.add("server <- Hydra " + operation + " " + body);
		JSONArray args = new JSONArray(body);
		if (!operation.equals("get_by_wb_id") && !operation.equals("get") && (metadata == null || metadata.isEmpty())) {
			return error(401, "x-hydra-metadata missing");
		}
		switch (operation) {
		case "get_by_wb_id": {
			JSONObject profile = byWbId(args.getString(0));
			if (profile == null) {
				return error(404, "no profile for this wb_id");
			}
			JSONObject answer = new JSONObject();
			JSONArray fields = args.getJSONArray(1);
			for (int i = 0; i < fields.length(); i++) {
				if (profile.has(fields.getString(i))) {
					answer.put(fields.getString(i), profile.get(fields.getString(i)));
				}
			}
			return new Object[] { 200, new JSONArray().put(answer).toString() };
		}
		case "create": {
			String wbId = args.getJSONObject(0).getString("wb_id");
			if (byWbId(wbId) != null) {
				return error(409, "a profile exists for this wb_id");
			}
			String guid = addProfile(wbId, null);
			return new Object[] { 200, new JSONArray().put(guid).toString() };
		}
		case "update": {
			JSONObject profile = profiles.get(args.getString(0));
			if (profile == null) {
				return error(404, "no such profile");
			}
			JSONObject attributes = args.getJSONObject(1);
			if (attributes.has("name")) {
				for (JSONObject other : profiles.values()) {
					if (other != profile && attributes.getString("name").equalsIgnoreCase(other.optString("name"))) {
						return error(409, "name taken");
					}
				}
			}
			for (java.util.Iterator<String> keys = attributes.keys(); keys.hasNext();) {
				String key = keys.next();
				profile.put(key, attributes.get(key));
			}
			return new Object[] { 200, profile.toString() };
		}
		case "get": {
			JSONArray found = new JSONArray();
			JSONArray guids = args.optJSONArray(1);
			for (int i = 0; guids != null && i < guids.length(); i++) {
				if (profiles.containsKey(guids.getString(i))) {
					found.put(profiles.get(guids.getString(i)));
				}
			}
			return new Object[] { 200, found.toString() };
		}
		default:
			return error(404, "unknown operation " + operation);
		}
	}

	private JSONObject byWbId(String wbId) {
		for (JSONObject profile : profiles.values()) {
			if (wbId.equals(profile.optString("wb_id"))) {
				return profile;
			}
		}
		return null;
	}

	private static Object[] error(int status, String message) {
		return new Object[] { status, new JSONArray().put(status).put(message).toString() };
	}

	// ---- push service: a scheduled push to the listed devices

	private Object[] push(String authorization, String body) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			Transcript.add("server <- push refused: no Basic authorization");
			return error(401, "authorization required");
		}
		try {
			JSONObject push = new JSONObject(body);
			Transcript.add("server <- push alert=" + push.getJSONObject("android").getString("alert") + " apids=" + push.getJSONArray("apids")
					+ " scheduled_time=" + push.getJSONArray("schedule_for").getJSONObject(0).getString("scheduled_time"));
			return new Object[] { 200, "{\"push_id\":\"" + UUID.randomUUID() + "\"}" };
		} catch (Exception e) {
			Transcript.add("server <- push refused: " + e.getMessage());
			return error(400, "not a push: " + e.getMessage());
		}
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
