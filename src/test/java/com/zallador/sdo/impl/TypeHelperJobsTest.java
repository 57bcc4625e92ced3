/*
 * Defines types at run time by filling commonj.sdo Type and Property data objects and passing them
 * to TypeHelper.define, then creates and uses instances of the results. The type and property
 * helpers only create and fill those data objects. Defining a type makes it findable by namespace
 * and name, and it carries over the open, readonly, many and default settings. Further tests map
 * Java classes to built-in types and define an open-content property, which is placed on the
 * namespace's DocumentRoot.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProvider;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Types defined at run time from commonj.sdo Type and Property data objects.
 */
public class TypeHelperJobsTest {

	private static final String NS = "http://example.com/runtime";
	private final HelperContext context = HelperProvider.getDefaultContext();
	private final TypeHelper types = context.getTypeHelper();
	private final DataFactory factory = context.getDataFactory();

	private DataObject property(DataObject type, String name, Type propertyType) {
		// Creates the entry inside the type object's property list, so repeated calls add
		// properties in call order.
		DataObject property = type.createDataObject("property");
		property.set("name", name);
		property.set("type", propertyType);
		return property;
	}

	private DataObject type(String name) {
		DataObject type = factory.create("commonj.sdo", "Type");
		type.set("uri", NS);
		type.set("name", name);
		return type;
	}

	@Test
	public void definesTypesFromDataObjectsAndUsesThem() {
		Type string = types.getType("commonj.sdo", "String");
		DataObject line = type("Line");
		property(line, "sku", string);
		property(line, "qty", types.getType("commonj.sdo", "Int")).set("default", "1");
		// Line is defined before Cart, because Cart's line property needs lineType as its type.
		List defined = types.define(Collections.singletonList(line));
		Type lineType = (Type) defined.get(0);

		DataObject cart = type("Cart");
		cart.setBoolean("open", true);
		property(cart, "owner", string).setBoolean("readonly", true);
		property(cart, "tags", string).setBoolean("many", true);
		// A property whose type is a data object type comes out as containment, while the
		// String-typed tags property does not.
		property(cart, "line", lineType).setBoolean("many", true);
		Type cartType = types.define(cart);

		assertSame(cartType, types.getType(NS, "Cart"));
		assertTrue(cartType.isOpen());
		assertEquals("1", lineType.getProperty("qty").getDefault());
		assertTrue(cartType.getProperty("owner").isReadOnly());
		assertTrue(cartType.getProperty("tags").isMany());
		assertFalse(cartType.getProperty("tags").isContainment());
		assertTrue(cartType.getProperty("line").isContainment());
		assertSame(lineType, cartType.getProperty("line").getType());

		DataObject instance = factory.create(cartType);
		DataObject first = instance.createDataObject("line");
		first.setString("sku", "A");
		// qty is typed Int, so "3" is stored as 3 and reads back as 3 through a path.
		first.setString("qty", "3");
		instance.getList("tags").add("gift");
		assertEquals(3, instance.getInt("line[1]/qty"));
		assertEquals("gift", instance.getList("tags").get(0));
		try {
			instance.setString("owner", "me");
			fail("a read-only property is not set");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void mapsJavaClassesToBuiltInTypes() {
		assertSame(types.getType("commonj.sdo", "String"), types.getType(String.class));
		assertSame(types.getType("commonj.sdo", "Int"), types.getType(Integer.class));
		assertSame(types.getType("commonj.sdo", "Date"), types.getType(Date.class));
		try {
			types.getType(StringBuffer.class);
			fail("a class that is neither mapped nor an interface has no type");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void definesOpenContentPropertiesOnTheNamespacesDocumentRoot() {
		assertNull(types.getOpenContentProperty(NS, "remark"));
		DataObject remark = factory.create("commonj.sdo", "Property");
		remark.set("name", "remark");
		remark.set("type", types.getType("commonj.sdo", "String"));
		remark.setBoolean("many", true);
		// The same Property instance is returned from getOpenContentProperty afterwards, where
		// before it gave null.
		Property property = types.defineOpenContentProperty(NS, remark);
		assertSame(property, types.getOpenContentProperty(NS, "remark"));
		assertTrue(property.isOpenContent());
		assertTrue(property.isMany());
		assertEquals("DocumentRoot", property.getContainingType().getName());
	}
}
