/*
 * Parses an XML file or stream into a DOM document once, at construction, and then reads single
 * values out of it. Both constructors build their parser from newSecureFactory, which turns off
 * external entities, external DTD loading and entity-reference expansion. The int and boolean
 * readers go through getNodeValueAsString and convert its text, falling back to 0 or false when
 * that text is missing or blank.
 */
package com.lanleria.common.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDocument {

	private Document document;

	public XmlDocument(File xmlfile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = newSecureFactory();
		DocumentBuilder db = dbf.newDocumentBuilder();
		document = db.parse(xmlfile);
	}

	public XmlDocument(InputStream xmlinputstream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = newSecureFactory();
		DocumentBuilder db = dbf.newDocumentBuilder();
		document = db.parse(xmlinputstream);
	}

	// Factory that does not resolve external entities or DTDs; unsupported features are skipped
	private static DocumentBuilderFactory newSecureFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		trySetFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
		trySetFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		trySetFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		return dbf;
	}

	/**
	 * Both exception types are swallowed, so a parser that lacks a feature keeps its default for
	 * it and construction still succeeds.
	 */
	private static void trySetFeature(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
		} catch (RuntimeException e) {
		}
	}

	public Element getDocumentElement() {
		return document.getDocumentElement();
	}

	/**
	 * Searches all descendants in document order and reads only the first match's first child: for
	 * <a><b>5</b></a> and "b" it returns "5"; it returns null when no element matches or the match
	 * has no children.
	 */
	public String getNodeValueAsString(Element parentElement, String tagName) {
		String nodeValue = null;
		NodeList nodeList = parentElement.getElementsByTagName(tagName);
		if (nodeList.getLength() > 0) {
			Node node = nodeList.item(0);
			if (node.hasChildNodes()) {
				node = node.getFirstChild();
				nodeValue = node.getNodeValue();
			}
		}
		return nodeValue;
	}

	public int getNodeValueAsInt(Element parentElement, String tagName) {
		int nodeValue = 0;
		String sNodeValue = getNodeValueAsString(parentElement, tagName);
		if (sNodeValue != null && sNodeValue.trim().length() > 0) {
			// Non-numeric text such as "abc" makes parseInt throw NumberFormatException to the
			// caller.
			nodeValue = Integer.parseInt(sNodeValue.trim());
		}
		return nodeValue;
	}

	public boolean getNodeValueAsBool(Element parentElement, String tagName) {
		boolean retVal = false;
		String sNodeValue = getNodeValueAsString(parentElement, tagName);
		if (sNodeValue != null && sNodeValue.trim().length() > 0) {
			// The comparison uses the untrimmed text: "TRUE" or "1" give true, and any other value
			// gives false.
			retVal = ("true".equalsIgnoreCase(sNodeValue) || "1".equals(sNodeValue));
		}
		return retVal;
	}

}
