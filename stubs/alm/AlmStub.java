/*****************************************************************************************
 **Procedure Name         : AlmStub
 **Procedure Description  : A stand-in for HP ALM's REST API, for local runs and tests (there
 **                         is no ALM server on these machines). Bound to 127.0.0.1, state kept
 **                         in memory: test-set-folders, test-sets, tests, test-instances, runs
 **                         and their attachments. It answers only the calls ALMRest makes:
 **                         POST /qcbin/authentication-point/alm-authenticate, POST /qcbin/rest/site-session,
 **                         GET /qcbin/rest/is-authenticated, GET /qcbin/authentication-point/logout,
 **                         GET/POST /qcbin/rest/domains/{d}/projects/{p}/{collection} (GET takes
 **                         ?query={name['x'];parent-id[1]}, equality only), GET/POST
 **                         .../runs/{id}/attachments (POST: octet-stream body, file name in Slug).
 **                         A wrong password gets 401, so does any entity call without a live session.
 **                         Tests of the test plan are created by POST to .../tests.
 **Start                  : java stubs/alm/AlmStub.java <port> <user> <password> <domain> <project>
 *****************************************************************************************/

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlmStub {

	static String user, password, entityPath;
	static int nextID = 1;
	// collection name -> entities (field name -> value); attachments hold parent-id = run id
	static Map<String, List<Map<String, String>>> entities = new HashMap<>();
	static Map<String, byte[]> attachmentFiles = new HashMap<>();
	static Set<String> liveSessions = new HashSet<>();
	static Map<String, String> siteSessions = new HashMap<>();

	public static void main(String[] args) throws Exception {
		user = args[1];
		password = args[2];
		entityPath = "/qcbin/rest/domains/" + args[3] + "/projects/" + args[4] + "/";
		for (String name : new String[] { "test-set-folders", "test-sets", "tests", "test-instances", "runs", "attachments" })
			entities.put(name, new ArrayList<Map<String, String>>());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/qcbin/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception ex) {
				ex.printStackTrace();
				send(exchange, 500, ex.toString());
			}
		});
		server.start();
		System.out.println("ALM stub listening on http://127.0.0.1:" + args[0] + "/qcbin (domain " + args[3] + ", project " + args[4] + ")");
	}

	static synchronized void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> cookies = new HashMap<>();
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String cookie : header.split(";"))
				if (cookie.contains("="))
					cookies.put(cookie.split("=", 2)[0].trim(), cookie.split("=", 2)[1].trim());
		String lwsso = cookies.get("LWSSO_COOKIE_KEY");
		boolean loggedIn = lwsso != null && liveSessions.contains(lwsso);
		byte[] body = readAll(exchange.getRequestBody());

		if (method.equals("POST") && path.equals("/qcbin/authentication-point/alm-authenticate")) {
			Document doc = parse(body);
			if (!user.equals(text(doc.getDocumentElement(), "user")) || !password.equals(text(doc.getDocumentElement(), "password"))) {
				send(exchange, 401, "Authentication failed");
				return;
			}
			String token = UUID.randomUUID().toString();
			liveSessions.add(token);
			exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + token + "; Path=/");
			send(exchange, 200, "");
		} else if (method.equals("POST") && path.equals("/qcbin/rest/site-session")) {
			if (!loggedIn) {
				send(exchange, 401, "Not authenticated");
				return;
			}
			String qcSession = UUID.randomUUID().toString();
			siteSessions.put(qcSession, lwsso);
			exchange.getResponseHeaders().add("Set-Cookie", "QCSession=" + qcSession + "; Path=/");
			send(exchange, 201, "");
		} else if (method.equals("GET") && path.equals("/qcbin/rest/is-authenticated")) {
			send(exchange, loggedIn ? 200 : 401, loggedIn ? "<AuthenticationInfo><Username>" + user + "</Username></AuthenticationInfo>" : "Not authenticated");
		} else if (method.equals("GET") && path.equals("/qcbin/authentication-point/logout")) {
			liveSessions.remove(lwsso);
			exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=; Max-Age=0; Path=/");
			send(exchange, 200, "");
		} else if (path.startsWith("/qcbin/rest/domains/")) {
			// an entity call needs the LWSSO session and a site session opened with it
			if (!loggedIn || !lwsso.equals(siteSessions.get(cookies.get("QCSession")))) {
				send(exchange, 401, "Not authenticated");
				return;
			}
			if (!path.startsWith(entityPath)) {
				send(exchange, 404, "Unknown domain or project");
				return;
			}
			entityCall(exchange, method, path.substring(entityPath.length()), body);
		} else {
			send(exchange, 404, "Not found");
		}
	}

	static void entityCall(HttpExchange exchange, String method, String collection, byte[] body) throws Exception {
		String runID = null;
		if (collection.matches("runs/\\d+/attachments")) {
			runID = collection.split("/")[1];
			if (find("runs", "id", runID) == null) {
				send(exchange, 404, "No run " + runID);
				return;
			}
			collection = "attachments";
		}
		List<Map<String, String>> list = entities.get(collection);
		if (list == null || collection.equals("attachments") && runID == null) {
			send(exchange, 404, "Unknown collection " + collection);
			return;
		}

		if (method.equals("GET")) {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			// Conditions are matched only as name[value] equality with quotes stripped; the ALM
			// query language also has operators such as wildcards, comparisons and OR, which this
			// stub does not understand.
			if (rawQuery != null && rawQuery.startsWith("query="))
				for (String condition : URLDecoder.decode(rawQuery.substring(6), "UTF-8").replaceAll("^\\{|\\}$", "").split(";"))
					if (condition.contains("["))
						query.put(condition.substring(0, condition.indexOf('[')).trim(),
								condition.substring(condition.indexOf('[') + 1, condition.lastIndexOf(']')).replaceAll("^['\"]|['\"]$", ""));
			if (runID != null)
				query.put("parent-id", runID);
			StringBuilder xml = new StringBuilder();
			int count = 0;
			for (Map<String, String> entity : list) {
				boolean match = true;
				for (Map.Entry<String, String> condition : query.entrySet())
					match = match && condition.getValue().equals(entity.get(condition.getKey()));
				if (match) {
					xml.append(toXml(collection, entity));
					count++;
				}
			}
			// Every match comes back in one response; paging parameters such as page-size and
			// start-index are ignored in this stub, unlike ALM, which pages its results.
			send(exchange, 200, "<Entities TotalResults=\"" + count + "\">" + xml + "</Entities>");
			return;
		}
		if (!method.equals("POST")) {
			send(exchange, 405, "Method not allowed");
			return;
		}

		Map<String, String> entity = new LinkedHashMap<>();
		entity.put("id", String.valueOf(nextID++));
		if (runID != null) {
			String name = exchange.getRequestHeaders().getFirst("Slug");
			if (name == null || name.isEmpty()) {
				send(exchange, 400, "Slug header with the file name is required");
				return;
			}
			entity.put("name", name);
			entity.put("parent-type", "run");
			entity.put("parent-id", runID);
			entity.put("file-size", String.valueOf(body.length));
			attachmentFiles.put(entity.get("id"), body);
		} else {
			Element root = parse(body).getDocumentElement();
			String type = collection.substring(0, collection.length() - 1);
			if (!type.equals(root.getAttribute("Type"))) {
				send(exchange, 400, "Entity Type must be " + type);
				return;
			}
			NodeList fields = root.getElementsByTagName("Field");
			for (int i = 0; i < fields.getLength(); i++) {
				Element field = (Element) fields.item(i);
				if (!field.getAttribute("Name").equals("id"))
					entity.put(field.getAttribute("Name"), field.getTextContent().trim());
			}
			// references must point at existing entities, as ALM checks them
			String[][] references = { { "test-id", "tests" }, { "cycle-id", "test-sets" }, { "testcycl-id", "test-instances" },
					{ "parent-id", collection.startsWith("test-set") ? "test-set-folders" : null } };
			for (String[] reference : references) {
				String value = entity.get(reference[0]);
				if (reference[1] != null && value != null && !value.equals("0") && find(reference[1], "id", value) == null) {
					send(exchange, 404, reference[0] + " " + value + " does not exist in " + reference[1]);
					return;
				}
			}
			if (!collection.equals("test-instances") && (entity.get("name") == null || entity.get("name").isEmpty())) {
				send(exchange, 400, "Field name is required");
				return;
			}
		}
		list.add(entity);
		System.out.println("Created " + collection + " " + entity);
		send(exchange, 201, toXml(collection, entity));
	}

	static Map<String, String> find(String collection, String field, String value) {
		for (Map<String, String> entity : entities.get(collection))
			if (value.equals(entity.get(field)))
				return entity;
		return null;
	}

	static String toXml(String collection, Map<String, String> entity) {
		StringBuilder xml = new StringBuilder("<Entity Type=\"" + collection.substring(0, collection.length() - 1) + "\"><Fields>");
		for (Map.Entry<String, String> field : entity.entrySet())
			xml.append("<Field Name=\"").append(field.getKey()).append("\"><Value>")
					.append(field.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</Value></Field>");
		return xml.append("</Fields></Entity>").toString();
	}

	static Document parse(byte[] body) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "application/xml" : "text/plain");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
		}
		exchange.close();
	}
}
