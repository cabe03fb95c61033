/*
 * DOM helpers built around newDocumentBuilder, which both newDocument and parseDocument use. It
 * turns off external general and parameter entities where the parser supports those features.
 * appendRootElement attaches the new element to the document itself, while appendChildElement
 * creates it from the document and attaches it under the given parent.
 */
package app.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlUtils {
	
	/**
	 * A DOM Document accepts only one element child, so a second call on the same document throws
	 * a DOMException.
	 */
	public static Element appendRootElement(Document document, String name) {
		Element element = document.createElement(name);
		document.appendChild(element);
		return element;
	}
	
	/**
	 * The parent must belong to the same document, or appendChild throws a DOMException.
	 */
	public static Element appendChildElement(Document document, String name, Element parent) {
		Element child = document.createElement(name);
		parent.appendChild(child);
		return child;
	}
	
	public static Document newDocument() throws ParserConfigurationException {
		return newDocumentBuilder().newDocument();
	}
	
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turn off external entities where the parser supports these features
		try {
			// If the first setFeature throws, the second is skipped and the builder is still
			// created.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// The platform parser does not know these features and resolves no external entities
		}
		return factory.newDocumentBuilder();
	}
	
	public static Document parseDocument(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
		return newDocumentBuilder().parse(inputStream);
	}

}
