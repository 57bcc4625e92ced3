/*
 * Defines types from an order schema, taken from the first argument or examples/order.xsd, through
 * the default helper context. It then builds an order with two items, saves it as XML, loads that
 * XML back and reads values by path.
 */
import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Defines examples/order.xsd, builds an order, saves it as XML, loads it back and reads a value by
 * path, printing each step.
 */
public class OrderExample {

	public static void main(String[] args) throws Exception {
		String schema = args.length > 0 ? args[0] : "examples/order.xsd";
		String ns = "http://example.com/order";
		HelperContext context = HelperProvider.getDefaultContext();

		InputStream in = new FileInputStream(schema);
		List types = context.getXSDHelper().define(in, null);
		in.close();
		System.out.println("defined " + types.size() + " types from " + schema);

		DataObject order = context.getDataFactory().create(ns, "Order");
		order.setInt("id", 42);
		order.setString("customer", "Ann");
		// Each createDataObject call on the many-valued item property appends a new child, so the
		// list holds pen, then ink.
		DataObject pen = order.createDataObject("item");
		pen.setString("name", "pen");
		pen.setInt("qty", 3);
		DataObject ink = order.createDataObject("item");
		ink.setString("name", "ink");
		ink.setInt("qty", 1);
		System.out.println("created order " + order.getInt("id") + " for " + order.getString("customer")
			+ " with " + order.getList("item").size() + " items");

		String xml = context.getXMLHelper().save(order, ns, "order");
		System.out.println("saved:\n" + xml);

		DataObject loaded = context.getXMLHelper().load(xml).getRootObject();
		// Path indices start at 1, so item[2]/name gives ink, while the name predicate selects pen
		// and its qty gives 3.
		System.out.println("loaded: item[name='pen']/qty = " + loaded.getInt("item[name='pen']/qty")
			+ ", item[2]/name = " + loaded.getString("item[2]/name"));
	}
}
