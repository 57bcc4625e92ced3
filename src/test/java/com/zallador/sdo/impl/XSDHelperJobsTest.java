/*
 * Checks the XSD helper: types defined from schemas, the XSD facts of types and properties, and
 * schemas generated from types. Setup defines order.xsd from the test resources together with the
 * inline SHOP_XSD in the shared default context, and XMLHelperJobsTest relies on the same context
 * and setup. orderTypes keeps the list returned by the first definition, because a repeat
 * definition returns an empty list. The tests that must start empty build their own registry
 * through TypeRegistryHelper, so what they define stays out of the shared context.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XSDHelper;
import commonj.sdo.impl.HelperProvider;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Types from a schema, the XSD facts of types and properties, and schemas written
 * back from types.
 */
public class XSDHelperJobsTest {

	static final String ORDER = "http://example.com/order";
	static final String ADDRESS = "http://example.com/address";
	static final String SHOP = "http://example.com/shop";
	/**
	 * Holds a global element with a named type, a global element with an anonymous type, and the
	 * mixed type Note, which the isMixed check uses.
	 */
	static final String SHOP_XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:s='" + SHOP
		+ "' targetNamespace='" + SHOP + "'><xs:element name='cart' type='s:Cart'/>"
		+ "<xs:element name='box'><xs:complexType><xs:attribute name='size' type='xs:int'/></xs:complexType></xs:element>"
		+ "<xs:complexType name='Cart'><xs:sequence><xs:element name='line' type='s:Line' maxOccurs='unbounded'/>"
		+ "<xs:element name='owner' type='xs:string'/></xs:sequence><xs:attribute name='paid' type='xs:boolean'/></xs:complexType>"
		+ "<xs:complexType name='Line'><xs:sequence><xs:element name='sku' type='xs:string'/>"
		+ "<xs:element name='qty' type='xs:int'/></xs:sequence></xs:complexType>"
		+ "<xs:complexType name='Note' mixed='true'><xs:sequence><xs:element name='to' type='xs:string'/>"
		+ "<xs:element name='em' type='xs:string' maxOccurs='unbounded'/><xs:element name='line' type='s:Line' maxOccurs='unbounded'/>"
		+ "</xs:sequence></xs:complexType>"
		+ "</xs:schema>";

	/**
	 * Static so that XMLHelperJobsTest reads types from the same context.
	 */
	static HelperContext context = HelperProvider.getDefaultContext();
	/**
	 * Only the first definition fills this list, since defining again returns nothing new.
	 */
	static List orderTypes;

	/** Defines the order schema, which imports address.xsd and includes item.xsd beside it. */
	@BeforeClass
	public static void defineOrderSchema() {
		orderTypes = defineOrderSchema(context.getXSDHelper());
		context.getXSDHelper().define(SHOP_XSD);
	}

	static List defineOrderSchema(XSDHelper xsdHelper) {
		// The folder URL is the base location, so relative imports and includes in order.xsd
		// resolve beside it.
		String folder = XSDHelperJobsTest.class.getResource("/xsd/").toString();
		return xsdHelper.define(new InputStreamReader(XSDHelperJobsTest.class.getResourceAsStream("/xsd/order.xsd")), folder);
	}

	/**
	 * Builds "uri#name" keys, e.g. ORDER + "#Order", so that contains and indexOf match on both
	 * namespace and name.
	 */
	private static List names(List types) {
		List names = new ArrayList();
		for (int i = 0; i < types.size(); i++) {
			names.add(((Type) types.get(i)).getURI() + "#" + ((Type) types.get(i)).getName());
		}
		return names;
	}

	@Test
	public void definesTypesOfTheSchemaItsImportAndItsInclude() {
		List names = names(orderTypes);
		assertTrue(names.contains(ORDER + "#Order"));
		assertTrue(names.contains(ORDER + "#Item"));
		assertTrue(names.contains(ADDRESS + "#Address"));
		// Since Item is present, equal first and last positions mean it appears exactly once in
		// the list.
		assertEquals("each type is defined once", names.indexOf(ORDER + "#Item"), names.lastIndexOf(ORDER + "#Item"));

		Type order = context.getTypeHelper().getType(ORDER, "Order");
		// assertSame checks that the property points at the one registered Address type, not at a
		// copy.
		assertSame(context.getTypeHelper().getType(ADDRESS, "Address"), order.getProperty("shipTo").getType());
		assertSame(context.getTypeHelper().getType(ORDER, "Item"), order.getProperty("item").getType());
		assertTrue(order.getProperty("item").isMany());
		assertTrue(order.getProperty("item").isContainment());
		// Schema simple types come back as built-in SDO types, compared here by name.
		assertEquals("Int", order.getProperty("id").getType().getName());
		assertEquals("YearMonthDay", order.getProperty("placed").getType().getName());

		// the anonymous type of an element is named after it
		Type extra = order.getProperty("extra").getType();
		assertEquals("extra", extra.getName());
		assertEquals("Boolean", extra.getProperty("gift").getType().getName());

		// the global elements are properties of the namespace's DocumentRoot
		Type documentRoot = context.getTypeHelper().getType(ORDER, "DocumentRoot");
		assertSame(order, documentRoot.getProperty("order").getType());
		assertEquals("String", documentRoot.getProperty("note").getType().getName());

		// an anonymous global element type is named after its element
		assertNotNull(context.getTypeHelper().getType(SHOP, "box").getProperty("size"));
	}

	@Test
	public void globalAttributesAndSchemasWithoutNamespaceKeepTheirTypes() {
		XSDHelper xsd = context.getXSDHelper();
		String folder = XSDHelperJobsTest.class.getResource("/xsd/").toString();
		// A global attribute in another namespace whose named type comes from the imported
		// address.xsd, resolved through folder.
		xsd.define(new StringReader("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:a='" + ADDRESS
			+ "' targetNamespace='http://example.com/zip'><xs:import namespace='" + ADDRESS + "' schemaLocation='address.xsd'/>"
			+ "<xs:attribute name='zip' type='a:Zip'/></xs:schema>"), folder);
		// The attribute's named type is not registered again under the attribute's name in the
		// address namespace.
		assertNull("a named type keeps its name", context.getTypeHelper().getType(ADDRESS, "zip"));

		String text = "<xs:sequence><xs:element name='text' type='xs:string'/></xs:sequence>";
		// A schema with no targetNamespace, so its types are looked up further down with a null
		// URI.
		xsd.define("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='memo' type='Memo'/>"
			+ "<xs:complexType name='Memo'>" + text + "</xs:complexType><xs:complexType name='Reply'>" + text + "</xs:complexType>"
			+ "<xs:complexType name='Tagged'><xs:anyAttribute processContents='lax'/></xs:complexType></xs:schema>");
		assertTrue("an attribute wildcard makes a type open", context.getTypeHelper().getType(null, "Tagged").isOpen());
		List plain = new ArrayList();
		plain.add(context.getTypeHelper().getType(null, "Memo"));
		plain.add(context.getTypeHelper().getType(null, "Reply"));
		String schema = xsd.generate(plain);
		// Generation adds a Type suffix to each name, so Memo becomes MemoType and Reply becomes
		// ReplyType.
		assertTrue(schema, schema.indexOf("name=\"MemoType\"") != -1 && schema.indexOf("name=\"ReplyType\"") != -1);
	}

	@Test
	public void definingASchemaAgainAddsNothing() {
		// Both schemas are already registered, so each definition returns an empty list.
		assertEquals(0, defineOrderSchema(context.getXSDHelper()).size());
		assertEquals(0, context.getXSDHelper().define(new StringReader(SHOP_XSD), null).size());
	}

	@Test(expected = RuntimeException.class)
	public void anImportThatCannotBeFoundIsAnError() {
		XSDHelper other = HelperProviderImpl.xsdHelper(TypeRegistryHelper.createTypeRegistry("no-import"));
		// A null schema location leaves the relative imports of order.xsd nothing to resolve
		// against, so define throws, which the test expects.
		other.define(XSDHelperJobsTest.class.getResourceAsStream("/xsd/order.xsd"), null);
	}

	@Test
	public void answersTheXsdFactsOfTypesAndProperties() {
		XSDHelper xsd = context.getXSDHelper();
		Type order = context.getTypeHelper().getType(ORDER, "Order");
		Property id = order.getProperty("id");
		Property item = order.getProperty("item");
		assertEquals("Order", xsd.getLocalName(order));
		assertEquals("item", xsd.getLocalName(item));
		assertEquals(ORDER, xsd.getNamespaceURI(order));
		assertEquals(ORDER, xsd.getNamespaceURI(item));
		assertTrue(xsd.isAttribute(id));
		assertFalse(xsd.isElement(id));
		assertTrue(xsd.isElement(item));
		// A null property gives false rather than an exception.
		assertFalse(xsd.isAttribute(null));
		assertTrue(xsd.isMixed(context.getTypeHelper().getType(SHOP, "Note")));
		assertFalse(xsd.isMixed(order));
		// A built-in commonj.sdo type counts as an XSD type; a type defined from a schema does
		// not.
		assertTrue(xsd.isXSD(context.getTypeHelper().getType("commonj.sdo", "String")));
		assertFalse(xsd.isXSD(order));
		// The boolean picks elements (true) or attributes (false), so order is found only as an
		// element.
		assertSame(order, xsd.getGlobalProperty(ORDER, "order", true).getType());
		assertNull("an element is not given for an attribute", xsd.getGlobalProperty(ORDER, "order", false));
		assertNull(xsd.getGlobalProperty(ORDER, "nothing", true));
	}

	@Test
	public void generatesASchemaThatDefinesAgain() {
		List shop = new ArrayList();
		shop.add(context.getTypeHelper().getType(SHOP, "Cart"));
		shop.add(context.getTypeHelper().getType(SHOP, "Line"));
		String schema = context.getXSDHelper().generate(shop);
		assertTrue(schema, schema.indexOf("targetNamespace=\"" + SHOP + "\"") != -1);

		// A fresh registry holds none of these types, so defining the generated schema returns new
		// types instead of the empty list seen earlier.
		XSDHelper again = HelperProviderImpl.xsdHelper(TypeRegistryHelper.createTypeRegistry("generated"));
		List names = names(again.define(schema));
		// The generated names carry the Type suffix, so they come back as CartType and LineType.
		assertTrue(names.toString(), names.contains(SHOP + "#CartType"));
		assertTrue(names.contains(SHOP + "#LineType"));
	}

	@Test
	public void generatesAnImportForEachSchemaLocation() {
		List order = new ArrayList();
		order.add(context.getTypeHelper().getType(ORDER, "Order"));
		// Maps each namespace to the schemaLocation written into its import.
		Map locations = new HashMap();
		locations.put(ADDRESS, "address.xsd");
		String schema = context.getXSDHelper().generate(order, locations);
		assertTrue(schema, schema.indexOf("schemaLocation=\"address.xsd\"") != -1);
		assertTrue(schema, schema.indexOf("type=\"a:AddressType\"") != -1);
		assertTrue(schema, schema.indexOf("targetNamespace=\"" + ORDER + "\"") != -1);
		// shipTo refers to a:AddressType through the import, but AddressType itself is not
		// written.
		assertEquals("types of an imported namespace are left out", -1, schema.indexOf("name=\"AddressType\""));
	}
}
