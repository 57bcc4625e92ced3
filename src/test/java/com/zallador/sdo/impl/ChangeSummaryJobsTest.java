/*
 * Exercises the change summary that a loaded order shares with its contained items. beginLogging
 * starts recording, and each later set, unset, create and delete can then be queried for modified,
 * created or deleted status and for old values, until endLogging stops recording. Later tests undo
 * the logged changes and walk the tracking tree held in the summary's rootAbstractNode_, checking
 * the XPath slot each node gets and the change report it yields. Every test starts from an order
 * freshly loaded in loadOrder.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallador.sdo.changetracking.AbstractNode;
import com.zallador.sdo.changetracking.ChangeElement;
import com.zallador.sdo.changetracking.ChangeInformation;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The change summary of a root and the change report of its tracking tree.
 */
public class ChangeSummaryJobsTest {

	/**
	 * Set up again before each test: the order root, its first two items in load order (pen, then
	 * ink) and the summary the root carries.
	 */
	private DataObject order;
	private DataObject pen;
	private DataObject ink;
	private ChangeSummary changes;

	@Before
	public void loadOrder() {
		// The assertions below rely on this order holding customer Ann, an id, a shipTo and two
		// items whose qty values are 2 and 5.
		order = XMLHelperJobsTest.loadOrder();
		pen = (DataObject) order.getList("item").get(0);
		ink = (DataObject) order.getList("item").get(1);
		changes = order.getChangeSummary();
	}

	/**
	 * getOldValue takes a Property rather than a name, so the name is resolved through the
	 * object's type.
	 */
	private Property property(DataObject dataObject, String name) {
		return dataObject.getType().getProperty(name);
	}

	@Test
	public void recordsSetUnsetCreateAndDelete() {
		// A contained item answers with its root's summary, which is why the change to pen's qty
		// is recorded in the same place as the change to the order's customer.
		assertSame(changes, pen.getChangeSummary());
		changes.beginLogging();
		assertTrue(changes.isLogging());
		order.setString("customer", "Bob");
		pen.setInt("qty", 4);
		order.unset("id");
		DataObject glue = order.createDataObject("item");
		ink.delete();

		assertTrue(changes.isModified(order));
		assertTrue(changes.isModified(pen));
		assertFalse(changes.isModified(order.getDataObject("shipTo")));
		assertTrue(changes.isCreated(glue));
		assertFalse(changes.isCreated(pen));
		assertTrue(changes.isDeleted(ink));
		assertFalse("deleting one item leaves its siblings", changes.isDeleted(pen));
		assertEquals("Ann", changes.getOldValue(order, property(order, "customer")).getValue());
		assertEquals(Integer.valueOf(2), changes.getOldValue(pen, property(pen, "qty")).getValue());
		// shipTo was never touched, so it has no old setting at all, not even a setting holding a
		// null value.
		assertNull(changes.getOldValue(order, property(order, "shipTo")));
		// Creating glue and deleting ink both change the many-valued item list, so item appears
		// among the order's old values next to customer.
		List oldProperties = new ArrayList();
		for (int i = 0; i < changes.getOldValues(order).size(); i++) {
			oldProperties.add(((ChangeSummary.Setting) changes.getOldValues(order).get(i)).getProperty().getName());
		}
		assertTrue(oldProperties.toString(), oldProperties.contains("customer") && oldProperties.contains("item"));
		assertTrue(changes.getChangedDataObjects().contains(pen));
		assertSame(order, changes.getOldContainer(ink));
		assertEquals("item", changes.getOldContainmentProperty(ink).getName());

		changes.endLogging();
		order.setString("customer", "Cy");
		assertEquals("changes after endLogging are not recorded", "Ann", changes.getOldValue(order, property(order, "customer")).getValue());
	}

	@Test
	public void slotsAndStatusStayRightAcrossUndoDeletesAndInserts() {
		AbstractNode tree;
		changes.beginLogging();
		order.createDataObject("item");
		// Undo removes the item that was just created, so the next create takes slot 3 again
		// (after pen and ink) rather than slot 4.
		changes.undoChanges();
		tree = ((ChangeSummaryImpl) changes).rootAbstractNode_;
		DataObject glue = order.createDataObject("item");
		assertEquals("the slot count starts again at undo", "ns1:order/ns1:item[3]", tree.findNode(glue).getXPath());
		// Deleting pen frees slot 1. tape is created and deleted after glue, and it must be marked
		// deleted without glue being mistaken for it.
		pen.delete();
		DataObject tape = order.createDataObject("item");
		tape.delete();
		assertTrue(changes.isDeleted(tape));
		assertFalse("a new item does not take the slot of a live one", changes.isDeleted(glue));
		// An object that was never in this tree is not reported as deleted.
		assertFalse(changes.isDeleted(XSDHelperJobsTest.context.getDataFactory().create(XSDHelperJobsTest.ORDER, "Item")));

		// Setting customer to null and then to Bob leaves a node that findNodeForValue can reach
		// by its value.
		order.set("customer", null);
		order.setString("customer", "Bob");
		assertEquals("Bob", tree.findNodeForValue("Bob").getValue());
		// Now that pen is deleted, item[1] is ink, so this change by path lands on ink.
		order.set("item[1]/qty", 9);
		assertTrue("a change by path is recorded on its object", changes.isModified(ink));
	}

	@Test
	public void undoRestoresTheLoggedState() {
		// The XML saved before logging is the reference; after undo, the saved form must match it
		// character for character.
		String before = XMLHelperJobsTest.xml.save(order, XSDHelperJobsTest.ORDER, "order");
		changes.beginLogging();
		order.setString("customer", "Bob");
		pen.setInt("qty", 4);
		order.unset("id");
		order.createDataObject("item");
		ink.delete();
		changes.undoChanges();
		assertEquals(before, XMLHelperJobsTest.xml.save(order, XSDHelperJobsTest.ORDER, "order"));
	}

	@Test
	public void reportsEachChangeWithItsPath() {
		changes.beginLogging();
		pen.setInt("qty", 4);
		order.unset("id");
		order.createDataObject("item");
		// detach is used here instead of delete, and it still shows up in the report as a delete
		// at slot 2.
		ink.detach();
		AbstractNode tree = ((ChangeSummaryImpl) changes).rootAbstractNode_;
		assertEquals("ns1:order", tree.getXPath());
		List report = new ArrayList();
		List elements = tree.getChangeInformation();
		for (int i = 0; i < elements.size(); i++) {
			ChangeElement element = (ChangeElement) elements.get(i);
			report.add(element.getXPath().xPath_ + " " + element.getChangeType());
			// The first key of each element's namespace map must be the order namespace.
			assertEquals(XSDHelperJobsTest.ORDER, element.getXPath().xPathMap_.keySet().iterator().next());
		}
		assertTrue(report.toString(), report.contains("ns1:order/@ns1:id " + ChangeInformation.TYPE_DELETE));
		assertTrue(report.toString(), report.contains("ns1:order/ns1:item[2] " + ChangeInformation.TYPE_DELETE));
		assertTrue(report.toString(), report.contains("ns1:order " + ChangeInformation.TYPE_INSERT));
		assertTrue(report.toString(), report.contains("ns1:order/ns1:item[1]/ns1:qty " + ChangeInformation.TYPE_UPDATE));
		// Exactly four entries: pen's qty update, the delete of the id attribute, the delete of
		// ink's slot, and a single insert reported on the order itself rather than at the new
		// item's path.
		assertEquals(4, report.size());
	}
}
