/*
 * Exercises data objects built from the order schema, which defineTypes registers once for the
 * class in the context shared with the package's other tests. The tests cover creating objects by
 * type name or by Type, addressing a property by index, by Property or by name, typed accessors
 * that convert values to the property's type, and containment kept in step as many-valued lists
 * change. They also cover delete and detach, unset falling back to a schema default, sequences
 * that mix text and values, and instance properties added to an open type.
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
import commonj.sdo.Sequence;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data objects created from the schema's types, and their values.
 */
public class DataObjectJobsTest {

	/**
	 * These point to the namespace and context that XSDHelperJobsTest defines, so every test
	 * resolves types by name in one place.
	 */
	static final String ORDER = XSDHelperJobsTest.ORDER;
	static HelperContext context = XSDHelperJobsTest.context;

	@BeforeClass
	public static void defineTypes() {
		XSDHelperJobsTest.defineOrderSchema();
	}

	private DataObject newOrder() {
		return context.getDataFactory().create(ORDER, "Order");
	}

	@Test
	public void createsDataObjectsByNameAndByType() {
		Type order = context.getTypeHelper().getType(ORDER, "Order");
		assertSame(order, newOrder().getType());
		assertSame(order, context.getDataFactory().create(order).getType());
		try {
			context.getDataFactory().create(ORDER, "Nothing");
			fail("an unknown type name is refused");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void readsAndWritesByNameIndexAndProperty() {
		DataObject order = newOrder();
		Property customer = order.getType().getProperty("customer");
		// The index is the property's position in the instance property list, which is the same
		// numbering that get(int) and set(int) use.
		int index = order.getInstanceProperties().indexOf(customer);
		order.set(index, "Ann");
		assertEquals("Ann", order.get(customer));
		order.set(customer, "Bob");
		assertEquals("Bob", order.getString("customer"));
		order.set("customer", "Cy");
		assertEquals("Cy", order.get(index));
		assertSame("the namespace matches by value", customer,
			((DataObjectImpl) order).getPropertyItem("customer", new String(ORDER)).getProperty());
	}

	@Test
	public void typedAccessorsConvertToThePropertyType() {
		DataObject order = newOrder();
		order.setString("id", "12");
		// id is typed Int, so the string is stored as an Integer, and each typed accessor converts
		// it again.
		assertEquals(Integer.valueOf(12), order.get("id"));
		assertEquals(12L, order.getLong("id"));
		assertEquals(12.0, order.getDouble("id"), 0);
		assertEquals("12", order.getString("id"));
		DataObject item = order.createDataObject("item");
		item.setString("price", "1.50");
		// BigDecimal.equals also compares scale, so this passes only if the stored value keeps
		// both decimals of "1.50".
		assertEquals(new BigDecimal("1.50"), item.getBigDecimal("price"));
		item.setInt("qty", 3);
		assertEquals("3", item.getString("qty"));

		// YearMonthDay holds the lexical date; a Date goes in and out through the DataHelper
		order.setDate("placed", new Date(86400000L * 365));
		// 86,400,000 ms is one day, so the Date is 365 days after the epoch, written in the
		// lexical day form.
		assertEquals("1971-01-01", order.getString("placed"));
		order.setString("placed", "2020-02-29");
		assertEquals(context.getDataHelper().toDate("2020-02-29"), order.getDate("placed"));
		try {
			// The conversion fails when the value is set, not later when it is read.
			order.setString("id", "twelve");
			fail("a value that is no number is refused");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void manyValuedListsKeepTheirContainer() {
		DataObject order = newOrder();
		DataObject a = order.createDataObject("item");
		DataObject b = order.createDataObject("item");
		DataObject c = context.getDataFactory().create(context.getTypeHelper().getType(ORDER, "Item"));
		List items = order.getList("item");
		assertEquals(2, items.size());
		assertSame(order, a.getContainer());
		assertEquals("item", a.getContainmentProperty().getName());
		// Adding an object to a containment list makes the list's owner that object's container.
		items.add(c);
		assertSame(order, c.getContainer());
		items.remove(a);
		assertNull(a.getContainer());
		// After a was removed the list held b and c, so setting index 0 replaces b with a.
		items.set(0, a);
		assertSame(a, items.get(0));
		assertNull("the replaced item leaves the list's container", b.getContainer());
		// The list now holds a and c.
		assertEquals(2, items.size());
		try {
			items.add("not a data object");
			fail("a containment list takes data objects only");
		} catch (RuntimeException expected) {
		}
		try {
			// A many-valued property needs a List, so a lone String is refused.
			order.set("item", "not a list");
			fail("a many-valued property takes a list");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void deleteAndDetachTakeObjectsOutOfTheTree() {
		DataObject order = newOrder();
		DataObject address = order.createDataObject("shipTo");
		DataObject a = order.createDataObject("item");
		order.createDataObject("item");
		assertSame(address, order.get("shipTo"));
		// detach takes a out of the item list, leaving only the second item.
		a.detach();
		assertNull(a.getContainer());
		assertEquals(1, order.getList("item").size());
		address.delete();
		assertNull(order.get("shipTo"));
	}

	@Test
	public void unsetReturnsToTheDefault() {
		DataObject order = newOrder();
		// status has the schema default "new" and starts out unset.
		assertFalse(order.isSet("status"));
		order.setString("status", "sent");
		assertTrue(order.isSet("status"));
		order.unset("status");
		assertEquals("new", order.getString("status"));
		assertFalse("the default value reads as unset", order.isSet("status"));
		order.createDataObject("item");
		assertTrue(order.isSet("item"));
		// After a create had set it, unsetting the many-valued item property makes isSet false
		// again.
		order.unset("item");
		assertFalse(order.isSet("item"));
	}

	@Test
	public void sequencesKeepValuesAndText() {
		DataObject note = context.getDataFactory().create(XSDHelperJobsTest.SHOP, "Note");
		assertTrue(note.getType().isSequenced());
		Sequence sequence = note.getSequence();
		sequence.addText("Dear ");
		sequence.add("to", "Ann");
		// add(0, ...) inserts at the front, so the entries are now Bob, the text, and Ann.
		sequence.add(0, "to", "Bob");
		assertEquals(3, sequence.size());
		assertEquals("Bob", sequence.getValue(0));
		assertEquals("Dear ", sequence.getValue(1));
		// Text entries carry a property whose type is TextType.
		assertEquals("TextType", sequence.getProperty(1).getType().getName());
		assertEquals("to", sequence.getProperty(2).getName());
		// move(0, 2) brings the entry at index 2, Ann, to the front, leaving Ann, Bob and the
		// text. remove(0) then leaves Bob and the text.
		sequence.move(0, 2);
		assertEquals("Ann", sequence.getValue(0));
		sequence.remove(0);
		assertEquals(2, sequence.size());
		sequence.add("em", "this");
		sequence.addText(" soon");
		// em is many-valued, so its entry holds a list of one value.
		assertEquals(Collections.singletonList("this"), sequence.getValue(2));
		assertEquals(" soon", sequence.getValue(3));
		DataObject line = context.getDataFactory().create(XSDHelperJobsTest.SHOP, "Line");
		// line is added by Property, and its entry is likewise a list, holding the Line object.
		sequence.add(note.getType().getProperty("line"), line);
		assertSame(line, ((List) sequence.getValue(4)).get(0));

		DataObject order = newOrder();
		DataObject address = order.createDataObject("shipTo");
		// The address is already held in shipTo; adding it to the sequence and setting it again at
		// index 0 must not detach it.
		order.getSequence().add("shipTo", address);
		order.getSequence().setValue(0, address);
		assertSame("setting the same object again keeps it contained", order, address.getContainer());
	}

	@Test
	public void openTypesTakeInstanceProperties() {
		DataObject note = context.getDataFactory().create(XSDHelperJobsTest.SHOP, "Note");
		assertTrue(note.getType().isOpen());
		// The Property data object describes the new property: its name and its String type.
		DataObject propertyObject = context.getDataFactory().create("commonj.sdo", "Property");
		propertyObject.set("name", "postscript");
		propertyObject.set("type", context.getTypeHelper().getType("commonj.sdo", "String"));
		Property postscript = context.getTypeHelper().defineOpenContentProperty(XSDHelperJobsTest.SHOP, propertyObject);
		int before = note.getInstanceProperties().size();
		note.set(postscript, "see you");
		// Once set, the open-content property counts among the note's instance properties.
		assertEquals(before + 1, note.getInstanceProperties().size());
		assertEquals("see you", note.get("postscript"));
		assertTrue(postscript.isOpenContent());
	}
}
