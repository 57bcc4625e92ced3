/*
 * Checks XPath-style paths passed to get, set, unset and isSet on a freshly loaded order with a
 * shipTo in Oslo and two items: pen with qty 2 and ink with qty 5. Positions in brackets count
 * from 1, predicates pick items by a child value, and a step that fans out over a list yields a
 * List of results. A path that matches nothing reads as null, and a set through such a path leaves
 * the items as they were.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallador.sdo.impl.util.PropertyValueSetting;
import com.zallador.sdo.impl.util.SDOXPathEvaluator;

import commonj.sdo.DataObject;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * XPath-style paths in get and set.
 */
public class PathJobsTest {

	private DataObject order;

	@Before
	public void loadOrder() {
		order = XMLHelperJobsTest.loadOrder();
	}

	private DataObject item(int index) {
		// The index here is zero-based, unlike the one-based positions inside paths, so item(1) is
		// item[2].
		return (DataObject) order.getList("item").get(index);
	}

	@Test
	public void readsChildStepsPositionsAndPredicates() {
		assertEquals("Oslo", order.getString("shipTo/city"));
		assertEquals("ink", order.getString("item[2]/name"));
		assertEquals("pen", order.getDataObject("item[1]").getString("name"));
		assertEquals(5, order.getInt("item[name='ink']/qty"));
		assertEquals("pen", order.getString("item[qty=2]/name"));
		assertEquals(new BigDecimal("3.25"), order.getBigDecimal("item[2]/price"));
		// A step with no position over the many-valued item gives each item's name, in list order.
		assertEquals(Arrays.asList(new Object[] {"pen", "ink"}), order.get("item/name"));
	}

	@Test
	public void readsAttributesAndOtherAxes() {
		assertEquals(Integer.valueOf(7), order.get("./@id"));
		assertEquals("Ann", order.get("shipTo/../customer"));
		// From an item, .. climbs back to the order.
		assertEquals("Ann", order.get("item[1]/../customer"));
		assertEquals("Ann", order.get("./customer"));
		// // searches descendants at any depth.
		assertEquals(Arrays.asList(new Object[] {"pen", "ink"}), order.get("//name"));
	}

	@Test
	public void stepsOnAListTakeEveryItem() throws Exception {
		// With both items at qty 2 the predicate matches both, so the result becomes a list.
		item(1).setInt("qty", 2);
		assertEquals(Arrays.asList(new Object[] {"pen", "ink"}), order.get("item[qty=2]/name"));
		assertEquals(Arrays.asList(new Object[] {"pen", "ink"}), order.get("item[qty=2][qty=2]/name"));
		assertEquals(Arrays.asList(new Object[] {"pen", "ink"}), order.get("item//name"));
		assertSame(order, order.get("item/parent::*"));
		// The predicates match only one item, so position 3 finds nothing, and the returned
		// setting holds a null value.
		assertNull(((PropertyValueSetting) SDOXPathEvaluator.evaluate("item[name='pen'][3]", order)).getValue());
		assertNull("a property the items lack finds nothing", SDOXPathEvaluator.evaluate("item/customer", order));

		DataObject address = XSDHelperJobsTest.context.getDataFactory().create(XSDHelperJobsTest.ADDRESS, "Address");
		// The predicate holds for the current address, so the step still selects shipTo and the
		// set replaces the address.
		order.set("shipTo[city='Oslo']", address);
		assertSame(address, order.get("shipTo"));
	}

	@Test
	public void aPathThatMatchesNothingGivesNull() {
		assertNull(order.get("nothing/at/all"));
		assertNull(order.get("item[5]/name"));
		assertNull(order.get("item[name='glue']/qty"));
		// A malformed bracket also reads as null instead of throwing.
		assertNull(order.get("item[[2]"));
		order.set("nothing/at/all", "x");
		order.set("item[name='glue']/qty", Integer.valueOf(1));
		// Neither set found a target, so both loaded quantities remain.
		assertEquals(5, item(1).getInt("qty"));
		assertEquals(2, item(0).getInt("qty"));
	}

	@Test
	public void setsThroughPaths() {
		order.set("shipTo/city", "Bergen");
		assertEquals("Bergen", order.getDataObject("shipTo").getString("city"));
		order.setInt("item[2]/qty", 9);
		assertEquals(9, item(1).getInt("qty"));
		order.setInt("item[name='pen']/qty", 11);
		assertEquals(11, item(0).getInt("qty"));
		order.set("./@id", Integer.valueOf(99));
		assertEquals(99, order.getInt("id"));

		assertTrue(order.isSet("shipTo/city"));
		order.unset("shipTo/city");
		assertNull(order.get("shipTo/city"));
		assertFalse(order.isSet("shipTo/city"));
	}
}
