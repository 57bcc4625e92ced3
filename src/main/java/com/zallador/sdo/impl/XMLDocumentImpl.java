/*
 * Pairs a DOM document with the data object loaded or saved as its root, plus its output settings.
 * The constructor creates the DOM once, with the given namespace and qualified root element name.
 * The root element URI and name are read back from that DOM element, while the root object and the
 * settings are plain fields that change only through their setters.
 */
package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XMLDocumentImpl implements XMLDocument {

	/**
	 * Built in the constructor and not replaced afterwards.
	 */
	private Document document = null;
	private DataObject rootObject = null;

	/**
	 * These defaults apply until a setter changes them: UTF-8 encoding, XML version "1.0", an XML
	 * declaration and no schema locations. XMLHelper save writes the document with them.
	 */
	private String encoding = "UTF-8";
	private boolean isXMLDeclaration = true;
	private String xmlVersion = "1.0";
	private String schemaLocation = null;
	private String noNamespaceSchemaLocation = null;

	private XMLDocumentImpl() {
	}

	protected XMLDocumentImpl(String namespaceURI, String qname) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		documentBuilderFactory.setNamespaceAware(true);

		try {
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			// With no doctype, createDocument also creates the root element; a qname such as
			// "p:order" gives prefix "p" and local name "order".
			document = builder.getDOMImplementation().createDocument(namespaceURI, qname, null);

		} catch (ParserConfigurationException e) {
			// A parser configuration failure is wrapped unchecked, so the constructor declares no
			// exception.
			throw new RuntimeException(e);
		}
	}
	
	public Document getDocument(){
		return document;
	}

	/////////////////////////////////////
	// XMLDocument Impl
	/////////////////////////////////////

	public DataObject getRootObject() {
		// Null until setRootObject is called.
		return rootObject;
	}

	public void setRootObject(DataObject rootObject) {
		this.rootObject = rootObject;
	}

	public String getRootElementURI() {
		// The root element's URI and name are those the document was created with.
		return document.getDocumentElement().getNamespaceURI();
	}

	/**
	 * Returns the local name without its prefix, for example "order" for "p:order".
	 */
	public String getRootElementName() {
		return document.getDocumentElement().getLocalName();
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isXMLDeclaration() {
		return isXMLDeclaration;
	}

	public void setXMLDeclaration(boolean xmlDeclaration) {
		this.isXMLDeclaration = xmlDeclaration;
	}

	public String getXMLVersion() {
		return xmlVersion;
	}

	public void setXMLVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public String getNoNamespaceSchemaLocation() {
		return noNamespaceSchemaLocation;
	}

	public void setNoNamespaceSchemaLocation(String noNamespaceSchemaLocation) {
		this.noNamespaceSchemaLocation = noNamespaceSchemaLocation;
	}
}
