package com.lorlezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlezo.core.http.FileProgressEntity;
import com.lorlezo.core.http.HttpClientControl;
import com.lorlezo.core.xml.XmlDomHolder;
import com.lorlezo.core.xml.XmlDomHolder.XmlMapper;
import com.lorlezo.core.xml.filters.AttributeFilter;
import com.lorlezo.core.xml.filters.TagNameFilter;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmlHttpTest {

	static final String XML = "<shop>\n <part id=\"1\" name=\"valve\"><note>a <b>b</b></note></part>\n"
			+ " <parts><part id=\"2\" name=\"pump\"/></parts>\n <part id=\"x\" name=\"bad\"/>\n</shop>";

	public static class Part {
		private int id;
		private String name;

		public void setId(String id) { this.id = Integer.parseInt(id); }
		public void setName(String name) { this.name = name; }
	}

	Document doc() throws Exception {
		return new XmlDomHolder().load(new ByteArrayInputStream(XML.getBytes("UTF-8")));
	}

	static List<String> names(NodeList nodes) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++)
			names.add(nodes.item(i).getNodeName() + ((Element) nodes.item(i)).getAttribute("id"));
		return names;
	}

	@Test
	public void childrenAndDescendantsByTagAndAttribute() throws Exception {
		XmlDomHolder holder = new XmlDomHolder();
		Element shop = doc().getDocumentElement();

		assertEquals(Arrays.asList("part1", "partx"), names(holder.getChildren(shop, new TagNameFilter("part"))));
		assertEquals(Arrays.asList("part1", "part2", "partx"), names(holder.getChildrenInDeep(shop, new TagNameFilter("part"))));
		assertEquals(Arrays.asList("part1", "part2", "partx"), names(holder.getChildrenInDeep(shop, new AttributeFilter("id"))));
		assertEquals(Arrays.asList("parts"), names(holder.getChildrenInDeep(shop, new TagNameFilter("parts"))));
	}

	@Test
	public void mapperBuildsBeansAndSkipsANodeThatFails() throws Exception {
		XmlMapper<Part> mapper = new XmlMapper<Part>(Part.class);
		Document doc = doc();

		List<Part> parts = mapper.getBeanList(doc, "part");
		assertEquals(2, parts.size());
		assertEquals("pump", parts.get(1).name);
		Node pumps = doc.getElementsByTagName("parts").item(0);
		assertEquals("pump", mapper.getBeanList(pumps, new AttributeFilter("name"), Part.class).get(0).name);
		Element first = (Element) doc.getElementsByTagName("part").item(0);
		assertEquals("valve", mapper.getAttr(first, "name"));
		assertEquals("ab", mapper.getNodeValue(first));

		Part target = new Part();
		new XmlDomHolder().setFields(target, first);
		assertEquals(1, target.id);
	}

	@Test
	public void loadsFromFileAndUrl() throws Exception {
		File f = File.createTempFile("shop", ".xml");
		FileOutputStream os = new FileOutputStream(f);
		os.write(XML.getBytes("UTF-8"));
		os.close();
		XmlDomHolder holder = new XmlDomHolder();

		assertEquals("shop", holder.load(f).getDocumentElement().getNodeName());
		assertEquals("shop", holder.load(f.toURI().toString()).getDocumentElement().getNodeName());
	}

	@Test
	public void clientGetsPostsUploadsAndKeepsCookiesUntilCleared() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " x=" + ex.getRequestHeaders().getFirst("X-Key")
					+ " cookie=" + cookie + " " + new String(in, "UTF-8")).getBytes("UTF-8");
			ex.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			HttpClientControl client = new HttpClientControl("http://localhost:" + server.getAddress().getPort());
			NameValuePair[] headers = { new BasicNameValuePair("X-Key", "k1") };

			assertEquals("GET /a x=null cookie=null ", EntityUtils.toString(client.getResponseAsEntity("a")));
			assertEquals("GET /b x=k1 cookie=session=42 ", EntityUtils.toString(client.getResponseAsEntity("b", headers)));
			List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "ä b"));
			assertEquals("POST /c x=k1 cookie=session=42 q=%C3%A4+b",
					EntityUtils.toString(client.getResponseAsEntity("c", headers, form)));

			File file = File.createTempFile("part", ".txt");
			FileOutputStream os = new FileOutputStream(file);
			os.write("FILEBODY".getBytes("UTF-8"));
			os.close();
			String one = EntityUtils.toString(client.uploadFile("d", null,
					new NameValuePair[] { new BasicNameValuePair("kind", "KINDVALUE ä") }, "upload", file), "UTF-8");
			assertTrue(one, one.contains("name=\"kind\"") && one.contains("KINDVALUE ä") && one.contains("filename=\"upload\"")
					&& one.contains("FILEBODY"));
			Map<String, File> files = new LinkedHashMap<String, File>();
			files.put("first", file);
			String many = EntityUtils.toString(client.uploadFiles("e", null, null, files));
			assertTrue(many, many.contains("name=\"first\"; filename=\"" + file.getName() + "\"") && many.contains("FILEBODY"));

			client.clearCookie();
			assertEquals("GET /f x=null cookie=null ", EntityUtils.toString(client.getResponseAsEntity("f")));

			client.destroy();
			try {
				client.getResponseAsEntity("g");
				fail();
			} catch (IllegalStateException expected) {
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fileProgressEntityReportsRunningTotals() throws Exception {
		File file = File.createTempFile("big", ".bin");
		FileOutputStream os = new FileOutputStream(file);
		os.write(new byte[10000]);
		os.close();
		final List<String> reports = new ArrayList<String>();

		new FileProgressEntity(file, "application/octet-stream", new FileProgressEntity.TransferListener() {
			public void transferred(long transferred, long total) {
				reports.add(transferred + "/" + total);
			}
		}).writeTo(new ByteArrayOutputStream());

		assertEquals(Arrays.asList("4096/10000", "8192/10000", "10000/10000"), reports);
	}
}
