/*
 * Checks the copy and equality helpers of the shared context against a freshly loaded order. A
 * deep copy gets its own containment tree and its own change summary while sharing the original's
 * types, so writing to the copy leaves the original as it was. A shallow copy takes only data-type
 * values. The equality tests change one thing per copy (a child value, the item count, the item
 * order, a data-type value, an unset property, or a list inside a sequence) and expect equal to
 * fail.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import commonj.sdo.DataObject;
import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.EqualityHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Copies of data objects, and their comparison.
 */
public class CopyAndEqualityJobsTest {

	private final CopyHelper copyHelper = XSDHelperJobsTest.context.getCopyHelper();
	private final EqualityHelper equalityHelper = XSDHelperJobsTest.context.getEqualityHelper();
	private DataObject order;

	@Before
	public void loadOrder() {
		order = XMLHelperJobsTest.loadOrder();
	}

	@Test
	public void deepCopyCopiesTheContainmentTree() {
		DataObject copy = copyHelper.copy(order);
		assertTrue(equalityHelper.equal(order, copy));
		assertSame(order.getType(), copy.getType());
		assertNotSame(order.get("shipTo"), copy.get("shipTo"));
		assertEquals(2, copy.getList("item").size());
		assertSame(copy, ((DataObject) copy.getList("item").get(0)).getContainer());
		assertNotSame(order.getChangeSummary(), copy.getChangeSummary());
		assertNull("a copy has no container", copyHelper.copy(order.getDataObject("shipTo")).getContainer());

		copy.setString("shipTo/city", "Bergen");
		((DataObject) copy.getList("item").get(0)).setInt("qty", 8);
		assertEquals("Oslo", order.getString("shipTo/city"));
		assertEquals(2, order.getInt("item[1]/qty"));
	}

	@Test
	public void shallowCopyTakesDataTypeValuesOnly() {
		DataObject copy = copyHelper.copyShallow(order);
		assertEquals("Ann", copy.getString("customer"));
		assertEquals(7, copy.getInt("id"));
		// shipTo and item are containment properties, not data types, so the shallow copy leaves
		// them empty.
		assertNull(copy.get("shipTo"));
		assertEquals(0, copy.getList("item").size());
		assertTrue(equalityHelper.equalShallow(order, copy));
	}

	@Test
	public void treesThatDifferAreNotEqual() {
		DataObject nested = copyHelper.copy(order);
		((DataObject) nested.getList("item").get(1)).setInt("qty", 6);
		assertFalse(equalityHelper.equal(order, nested));
		assertTrue("a shallow comparison does not look at children", equalityHelper.equalShallow(order, nested));

		DataObject shorter = copyHelper.copy(order);
		shorter.getList("item").remove(1);
		assertFalse(equalityHelper.equal(order, shorter));

		DataObject reordered = copyHelper.copy(order);
		List items = reordered.getList("item");
		// Moving the first item to the end keeps the same items but swaps their order, and equal
		// counts that as a difference.
		items.add(items.remove(0));
		assertFalse(equalityHelper.equal(order, reordered));

		DataObject value = copyHelper.copy(order);
		value.setInt("id", 8);
		assertFalse(equalityHelper.equal(order, value));
		assertFalse(equalityHelper.equalShallow(order, value));
		DataObject noCustomer = copyHelper.copy(order);
		noCustomer.unset("customer");
		// The arguments are in reverse order here, checking that a property unset on the first
		// side still counts as a difference.
		assertFalse(equalityHelper.equal(noCustomer, order));

		// Note is a sequenced type with a many-valued em property, so equality must also compare
		// the lengths of lists held inside the sequence.
		DataObject note = XSDHelperJobsTest.context.getDataFactory().create(XSDHelperJobsTest.SHOP, "Note");
		note.setList("em", Arrays.asList(new String[] {"a", "b"}));
		DataObject shorterNote = copyHelper.copy(note);
		shorterNote.getList("em").remove(1);
		assertFalse(equalityHelper.equal(note, shorterNote));
	}
}
