/*
 * Checks that the XML helper of the shared default context loads order XML into data objects and
 * saves them back as XML. The class takes its context, namespace constants and schema setup from
 * XSDHelperJobsTest, so the order types must be defined before any load; defineTypes runs that
 * setup once before the tests run. The tests read the same DOCUMENT through each input form and
 * save it through each output form, comparing the text each time. Others vary the load options
 * (unknown content, root type) and the document settings (encoding, schema location, declaration,
 * indent).
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * XML loaded into data objects and data objects saved as XML.
 */
public class XMLHelperJobsTest {

	/**
	 * Sharing the same HelperContext is what makes the types defined by XSDHelperJobsTest visible
	 * to this XML helper.
	 */
	static final String ORDER = XSDHelperJobsTest.ORDER;
	static HelperContext context = XSDHelperJobsTest.context;
	static XMLHelper xml = context.getXMLHelper();

	/**
	 * The id attribute, the shipTo element in the address namespace and the two item elements
	 * cover attribute, nested and many-valued properties.
	 */
	static final String DOCUMENT = "<o:order xmlns:o='" + ORDER + "' xmlns:a='" + XSDHelperJobsTest.ADDRESS + "' id='7'>"
		+ "<o:customer>Ann</o:customer><o:shipTo><a:street>Main 1</a:street><a:city>Oslo</a:city></o:shipTo>"
		+ "<o:item><o:name>pen</o:name><o:qty>2</o:qty><o:price>1.50</o:price></o:item>"
		+ "<o:item><o:name>ink</o:name><o:qty>5</o:qty><o:price>3.25</o:price></o:item></o:order>";

	@BeforeClass
	public static void defineTypes() {
		// Defining the same schemas again adds no types, as XSDHelperJobsTest checks, so repeated
		// calls leave the context as it was.
		XSDHelperJobsTest.defineOrderSchema();
	}

	/** The order of DOCUMENT, loaded after its schema is defined. */
	static DataObject loadOrder() {
		// Runs the setup itself, so callers outside this class's @BeforeClass still find the order
		// types defined.
		defineTypes();
		return xml.load(DOCUMENT).getRootObject();
	}

	@Test
	public void loadsAttributesNestedAndManyValuedContent() throws Exception {
		DataObject order = xml.load(DOCUMENT).getRootObject();
		// The root element order resolves through the namespace's global element to the Order
		// type.
		assertEquals("Order", order.getType().getName());
		assertEquals(7, order.getInt("id"));
		assertEquals("Ann", order.getString("customer"));
		assertEquals("Oslo", order.getDataObject("shipTo").getString("city"));
		assertEquals(2, order.getList("item").size());
		// The list keeps document order, so index 1 is the second item, "ink", whose qty is 5.
		assertEquals(5, ((DataObject) order.getList("item").get(1)).getInt("qty"));

		// The byte, Reader and StreamSource forms must each yield the same root; null location and
		// options are accepted.
		assertEquals("Ann", xml.load(new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8"))).getRootObject().getString("customer"));
		assertEquals("Ann", xml.load(new StringReader(DOCUMENT), null, null).getRootObject().getString("customer"));
		assertEquals("Ann", xml.load(new StreamSource(new StringReader(DOCUMENT)), null, null).getRootObject().getString("customer"));
	}

	@Test
	public void savedXmlLoadsBackToEqualValues() throws Exception {
		DataObject order = xml.load(DOCUMENT).getRootObject();
		String saved = xml.save(order, ORDER, "order");
		DataObject again = xml.load(saved).getRootObject();
		// The saved text is the failure message, and the equality helper compares values rather
		// than object identity.
		assertTrue(saved, context.getEqualityHelper().equal(order, again));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		xml.save(order, ORDER, "order", bytes);
		// The byte form is decoded as UTF-8 and must match the string save character for
		// character.
		assertEquals(saved, bytes.toString("UTF-8"));
		StringWriter writer = new StringWriter();
		xml.save(xml.createDocument(order, ORDER, "order"), writer, null);
		assertEquals(saved, writer.toString());
		StringWriter result = new StringWriter();
		xml.save(xml.createDocument(order, ORDER, "order"), new StreamResult(result), null);
		assertEquals(saved, result.toString());
	}

	@Test
	public void unknownContentIsDroppedOrCreated() throws Exception {
		String unknown = "<o:order xmlns:o='" + ORDER + "' id='3'><o:customer>Z</o:customer><o:bogus>x</o:bogus></o:order>";
		// With the default load options, the bogus element, which Order does not declare, is
		// dropped on load and so missing from the saved text, while customer still round-trips.
		String saved = xml.save(xml.load(new StringReader(unknown), null, XMLOption.getDefaultLoadOptions()).getRootObject(), ORDER, "order");
		assertFalse(saved, saved.indexOf("bogus") != -1);
		assertTrue(saved, saved.indexOf("<o:customer>Z</o:customer>") != -1);

		XMLOption create = XMLOption.getDefaultLoadOptions();
		// CREATE_UNKNOWN lets a document with no schema build its type from the elements
		// themselves.
		create.setOptionValue(XMLOption.CREATE_UNKNOWN, Boolean.TRUE);
		DataObject thing = xml.load(new StringReader("<x:thing xmlns:x='urn:things' size='1'><x:part>2</x:part>"
			+ "<x:box><x:lid>3</x:lid></x:box><x:bag>  <x:lid>4</x:lid></x:bag></x:thing>"), null, create).getRootObject();
		// The created type is named after the root element, and simple content such as size='1'
		// reads back as the string "1".
		assertEquals("thing", thing.getType().getName());
		assertEquals("1", thing.getString("size"));
		assertEquals("2", thing.getString("part"));
		assertEquals("an element that starts with an element is an object", "3", thing.getDataObject("box").getString("lid"));
		// Whitespace before bag's first child still makes bag an object rather than text.
		assertEquals("4", thing.getDataObject("bag").getString("lid"));
		try {
			xml.load("<o:order xmlns:o='" + ORDER + "'><o:customer>");
			fail("a truncated document is refused");
		} catch (RuntimeException expected) {
			// The SAXException sits two causes deep: the thrown exception wraps an exception that
			// wraps it.
			assertTrue(String.valueOf(expected.getCause()), expected.getCause().getCause() instanceof SAXException);
		}

		XMLOption rootType = XMLOption.getDefaultLoadOptions();
		// The root element line is not a global element of ORDER, so these options tell the loader
		// to read it as an Item.
		rootType.setOptionValue(XMLOption.LOAD_ROOTTYPE_URI, ORDER);
		rootType.setOptionValue(XMLOption.LOAD_ROOTTYPE_NAME, "Item");
		DataObject item = xml.load(new StringReader("<o:line xmlns:o='" + ORDER + "'><o:name>q</o:name><o:qty>4</o:qty></o:line>"), null, rootType).getRootObject();
		assertEquals("Item", item.getType().getName());
		assertEquals(4, item.getInt("qty"));
	}

	@Test
	public void documentSettingsAndSaveOptionsShapeTheOutput() throws Exception {
		DataObject order = xml.load(DOCUMENT).getRootObject();
		XMLDocument document = xml.createDocument(order, ORDER, "order");
		assertEquals("order", document.getRootElementName());
		assertEquals(ORDER, document.getRootElementURI());
		// The encoding set here shows in the declaration checked further down.
		document.setEncoding("ISO-8859-1");
		DataObject named = xml.load(DOCUMENT).getRootObject();
		named.setString("customer", "\u00c5se");
		XMLDocument latin = xml.createDocument(named, ORDER, "order");
		latin.setEncoding("ISO-8859-1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		xml.save(latin, bytes, null);
		// Decoding the bytes as ISO-8859-1 finds the non-ASCII name only if the writer encoded it
		// in that single-byte form.
		assertTrue("the bytes are in the declared encoding", bytes.toString("ISO-8859-1").indexOf("\u00c5se") != -1);
		// The value pairs a namespace with a file, as xsi:schemaLocation expects.
		document.setSchemaLocation(ORDER + " order.xsd");
		StringWriter writer = new StringWriter();
		xml.save(document, writer, null);
		assertTrue(writer.toString(), writer.toString().startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
		assertTrue(writer.toString(), writer.toString().indexOf("xsi:schemaLocation=\"" + ORDER + " order.xsd\"") != -1);
		// Without the declaration, the output begins directly with the root element.
		document.setXMLDeclaration(false);
		writer = new StringWriter();
		xml.save(document, writer, null);
		assertTrue(writer.toString(), writer.toString().startsWith("<o:order"));

		XMLOption options = XMLOption.getDefaultSaveOptions();
		// The default option value reads back as the string "false", not as a Boolean.
		assertEquals("false", options.getOptionValue(XMLOption.INDENT));
		options.setOptionValue(XMLOption.INDENT, Boolean.TRUE);
		// The save option drops the declaration, though this fresh document keeps its own
		// declaration setting.
		options.setOptionValue(XMLOption.OMIT_XML_DECLARATION, Boolean.TRUE);
		writer = new StringWriter();
		xml.save(xml.createDocument(order, ORDER, "order"), writer, options);
		assertTrue(writer.toString(), writer.toString().startsWith("<o:order"));
		// Each child starts on a new line, indented four spaces.
		assertTrue(writer.toString(), writer.toString().indexOf("\n    <o:customer>Ann</o:customer>") != -1);
	}
}
