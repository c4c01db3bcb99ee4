/*
 * Parses XML into a DOM, selects child or descendant nodes through an optional filter, and maps
 * element attributes onto objects by calling one-String setters reflectively. The URL and file
 * load overloads pass their stream to the stream version and close it afterwards. XmlMapper fills
 * a new bean from each matched element, and setFields does the same mapping on an existing object.
 * An attribute is matched to a field of the same name, and the setter named "set" plus
 * Utils.capitalize of that name is called, so each mapped field needs such a setter declared on
 * the object's own class.
 */
package com.lorlezo.core.xml;

import com.lorlezo.core.util.Utils;
import com.lorlezo.core.xml.filters.DomNodeFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDomHolder {
	public Document load(InputStream is) throws SAXException, IOException,
			ParserConfigurationException {
		final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external general and parameter entities where the parser supports them. If
			// the first call throws, the second is skipped and parsing goes on with the factory
			// defaults.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		final DocumentBuilder b = f.newDocumentBuilder();
		final Document doc = b.parse(is);
		return doc;
	}

	public Document load(String uri) throws MalformedURLException,
			SAXException, IOException, ParserConfigurationException {
		// Opens any scheme that URL supports, and the finally block closes the stream even when
		// parsing throws.
		URL url = new URL(uri);
		InputStream is = url.openStream();
		try {
			return load(is);
		} finally {
			is.close();
		}
	}

	public Document load(File file) throws SAXException, IOException,
			ParserConfigurationException {
		FileInputStream is = new FileInputStream(file);
		try {
			return load(is);
		} finally {
			is.close();
		}
	}

	public NodeList getChildren(Node parent, DomNodeFilter filter) {
		NodeList nList = parent.getChildNodes();
		// Without a filter this returns the DOM's own NodeList of children. With a filter it
		// returns a fixed list of only the selected direct children.
		if (filter != null) {
			CustomNodeList list = new CustomNodeList();

			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				boolean selected = filter.select(node);
				if (selected)
					list.add(node);
			}

			nList = list;

		}

		return nList;
	}

	/**
	 * The descendants that the filter selects, all of them without one, in document order.
	 */
	public NodeList getChildrenInDeep(Node parent, DomNodeFilter filter) {
		CustomNodeList list = new CustomNodeList();
		addInDeep(parent, filter, list);
		return list;
	}

	private void addInDeep(Node parent, DomNodeFilter filter, CustomNodeList list) {
		NodeList nList = parent.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			// Each node is checked before its descendants, which gives document order. A node the
			// filter rejects is still descended into.
			if (filter == null || filter.select(node))
				list.add(node);
			addInDeep(node, filter, list);
		}
	}

	/**
	 * Snapshot filled by getChildren and getChildrenInDeep; it does not follow later document changes.
	 */
	class CustomNodeList implements NodeList {
		private List<Node> nodes = new ArrayList<Node>();
		public void add(Node node) {
			nodes.add(node);
		}

		public int getLength() {
			return nodes.size();
		}

		public Node item(int index) {
			return nodes.get(index);
		}

	}

	public static class XmlMapper<Bean> {
		private Class<Bean> beanClass = null;

		public XmlMapper(Class<Bean> beanClass) {
			this.beanClass = beanClass;
		}

		public String getNodeValue(Node node) {
			if (node == null)
				return null;

			// Attribute, text and CDATA nodes give their own value. Any other node joins its
			// children's values, each already trimmed, then trims the result, so <a> x
			// <b>y</b></a> gives "x" + "y" = "xy". Nodes of other types with no children, such as
			// comments, give "".
			String txt = "";
			if (Node.ATTRIBUTE_NODE == node.getNodeType()) {
				txt = node.getNodeValue();
			} else if (Node.TEXT_NODE == node.getNodeType()) {
				txt = node.getNodeValue();
			} else if (Node.CDATA_SECTION_NODE == node.getNodeType()) {
				txt = ((CDATASection) node).getData();
			} else {
				NodeList nList = node.getChildNodes();
				for (int i = 0; i < nList.getLength(); i++) {
					Node n = nList.item(i);
					txt += getNodeValue(n);
				}

			}

			return txt.trim();
		}

		/**
		 * A missing attribute gives null, because getNamedItem returns null and getNodeValue
		 * passes that through.
		 */
		public String getAttr(Node node, String attr) {
			NamedNodeMap map = node.getAttributes();
			Node aNode = map.getNamedItem(attr);
			return getNodeValue(aNode);
		}

		public List<Bean> getBeanList(Element parent, String tag) {
			// getElementsByTagName searches all descendants, not only direct children, in document
			// order.
			NodeList nList = parent.getElementsByTagName(tag);
			return getList(nList);
		}

		public List<Bean> getBeanList(Document doc, String tag) {
			NodeList nList = doc.getElementsByTagName(tag);
			return getList(nList);
		}

		private List<Bean> getList(NodeList nList) {
			List<Bean> retval = new ArrayList<Bean>();
			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				try {
					Bean bean = toBean(node);
					retval.add(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return retval;
		}
		/**
		 * Without a childFilter this returns an empty list. The first selected child that fails to
		 * map aborts the call with a NullPointerException carrying the cause's message.
		 */
		public List<Bean> getBeanList(Node parent,
				DomNodeFilter childFilter, Class<Bean> beanClass) {
			List<Bean> retval = new ArrayList<Bean>();
			NodeList nList = parent.getChildNodes();
			if (childFilter != null) {

				for (int i = 0; i < nList.getLength(); i++) {
					Node node = nList.item(i);
					boolean selected = childFilter.select(node);
					if (selected) {
						try {
							Bean bean = toBean(node);
							retval.add(bean);
						} catch (Exception e) {
							throw new NullPointerException(e.getLocalizedMessage());
						}
					}
				}

			}

			return retval;
		}

		private Bean toBean(Node source) throws Exception {
			Bean target;
			try {
				// Needs an accessible no-argument constructor, and either failure is rethrown as a
				// NullPointerException.
				target = beanClass.newInstance();
			} catch (IllegalAccessException e) {
				throw new NullPointerException(e.getMessage());
			} catch (InstantiationException e) {
				throw new NullPointerException(beanClass + " has not default constructor");
			}

			// Considers only fields declared by the bean's own class. Each matching attribute's
			// raw, untrimmed value goes to the String setter, and a field that has an attribute
			// but no such setter throws NoSuchMethodException.
			Field[] fields = target.getClass().getDeclaredFields();
			if (fields != null) {
				NamedNodeMap attrMap = source.getAttributes();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					String name = field.getName();
					Node attr = attrMap.getNamedItem(name.trim());
					if (attr != null) {
						String val = attr.getNodeValue();
						Method method = target.getClass().getDeclaredMethod(
								"set" + Utils.capitalize(name), String.class);
						method.setAccessible(true);
						method.invoke(target, val);

					}

				}

			}

			return target;
		}
	}
	
	/**
	 * Applies the same attribute-to-setter mapping as XmlMapper's bean conversion to an object the
	 * caller already holds, and returns that same object.
	 */
	public Object setFields(Object target, Node source)
			throws Exception {
		Field[] fields = target.getClass().getDeclaredFields();
		if (fields != null) {
			NamedNodeMap attrMap = source.getAttributes();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				String name = field.getName();
				Node attr = attrMap.getNamedItem(name.trim());
				if (attr != null) {
					String val = attr.getNodeValue();
					Method method = target.getClass().getDeclaredMethod(
							"set" + Utils.capitalize(name), String.class);
					method.setAccessible(true);
					method.invoke(target, val);

				}

			}

		}

		return target;
	}

}
