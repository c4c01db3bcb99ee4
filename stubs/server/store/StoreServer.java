/*
 * STAND-IN for the store's SOAP service, which can't be had here. A small HTTP server on port 80
 * that answers MonStatStartUpNew and MonStatSearch from stubs/catalogue.xml and serves the books'
 * PDFs and covers from stubs/files. The app reaches it unchanged through stubs/hosts
 * (-Djdk.net.hosts.file). Run alone from the project root: java stubs/server/store/StoreServer.java
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreServer {

	/** Each request served: the SOAP request text, or the path of a file. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static final File DIR = new File(System.getProperty("store.dir", "stubs"));
	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Store stand-in on http://soap.example:80/");
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/Service/service.asmx", StoreServer::soap);
		server.createContext("/files/", StoreServer::file);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void soap(HttpExchange ex) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Document req = f.newDocumentBuilder().parse(ex.getRequestBody());
			Element body = (Element) req.getElementsByTagName("soap12:Body").item(0);
			String method = firstElement(body).getTagName();
			// the service picks its method by the soapaction header, so one naming another method is refused
			if (!("http://service.example/" + method).equals(ex.getRequestHeaders().getFirst("soapaction")))
				throw new IllegalArgumentException("soapaction does not name " + method);
			String text = req.getElementsByTagName("request").item(0).getTextContent();
			requests.add(text);

			StringBuilder result = new StringBuilder();
			NodeList books = f.newDocumentBuilder().parse(new File(DIR, "catalogue.xml")).getElementsByTagName("tableBook");
			for (int i = 0; i < books.getLength(); i++) {
				Element book = (Element) books.item(i);
				if (matches(book, text))
					result.append(escaped(book));
			}
			ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
			send(ex, 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
					+ "<" + method + "Response xmlns=\"http://service.example/\"><" + method + "Result>" + result
					+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8"));
		} catch (Exception e) {
			send(ex, 400, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** device_type=2: all; category:ID; date:YYYY[MM[DD]] as a prefix of the date's digits; search_txt=TEXT in either name. */
	private static boolean matches(Element book, String request) {
		int s = request.indexOf("search_txt=");
		if (s >= 0) {
			String q = request.substring(s + "search_txt=".length(), request.lastIndexOf(" d=2>")).toLowerCase();
			return book.getAttribute("book_name").toLowerCase().contains(q)
					|| book.getAttribute("book_name_eng").toLowerCase().contains(q);
		}
		String type = request.substring(request.indexOf("device_type=") + "device_type=".length()).replace(">", "").trim();
		if (type.startsWith("category:"))
			return book.getAttribute("category_id").equals(type.substring("category:".length()));
		if (type.startsWith("date:"))
			return book.getAttribute("published_date").replaceAll("\\D", "").startsWith(type.substring("date:".length()));
		return type.equals("2");
	}

	/** One book as the service writes it: &lt;tableBook attr="value" ... &gt; */
	private static String escaped(Element book) {
		StringBuilder s = new StringBuilder("&lt;tableBook");
		NamedNodeMap attrs = book.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			s.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue().replace("&", "&amp;")
					.replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&quot;")).append('"');
		}
		return s.append(" &gt;").toString();
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		File f = new File(new File(DIR, "files"), new File(path).getName());
		if (f.isFile())
			send(ex, 200, Files.readAllBytes(f.toPath()));
		else
			send(ex, 404, new byte[0]);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
