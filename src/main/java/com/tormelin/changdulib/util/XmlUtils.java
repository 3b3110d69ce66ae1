package com.tormelin.changdulib.util;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers. Paths are child element names separated by '/', e.g. "resultState/code";
 * names match ignoring case, and the first match is taken at each step.
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	/** The parsed file, or null when it cannot be read or parsed. */
	public static Document parse(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equalsIgnoreCase(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The element at path under root, or null. */
	public static Element getElement(Element root, String path) {
		Element current = root;
		for (String name : path.split("/")) {
			if (name.length() > 0) {
				current = child(current, name);
			}
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	/** The elements named by the last step of path, under the element the steps before name. */
	public static List<Element> getElements(Element root, String path) {
		List<Element> result = new ArrayList<Element>();
		int slash = path.lastIndexOf('/');
		Element parent = slash < 0 ? root : getElement(root, path.substring(0, slash));
		String name = slash < 0 ? path : path.substring(slash + 1);
		if (parent == null) {
			return result;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equalsIgnoreCase(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** The trimmed text at path under root, or "" when there is none. */
	public static String getText(Element root, String path) {
		Element e = getElement(root, path);
		return e == null ? "" : e.getTextContent().trim();
	}

	public static String getNodeText(Element root, String path) {
		return getText(root, path);
	}

	public static String getChildText(Element root, String name) {
		return getText(root, name);
	}

	/** The document as XML text, indented when indent is set. */
	private static String write(Document doc, boolean indent) {
		if (doc == null) {
			return "";
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			if (indent) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String documentToString(Document doc) {
		return write(doc, false);
	}

	public static String format(Document doc) {
		return write(doc, true);
	}
}
