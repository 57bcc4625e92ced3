/*
 * Checks that each named type registry keeps its own types and hands out its own XSD, type, data
 * factory, XML and copy helpers through HelperProviderImpl. A schema defined in one registry is
 * unknown in another registry and in the default one, while the built-in commonj.sdo types can be
 * reached from every registry. Other tests cover names refused for new registries,
 * case-insensitive property names, removal of types, and package names built from a prefix and the
 * namespace.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.sdo.impl.registry.TypeCollectionImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.util.SDOConfig;

import commonj.sdo.DataObject;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.impl.HelperProvider;
import commonj.sdo.impl.HelperProviderImpl;

import org.junit.Test;

/**
 * Type registries and the helpers bound to them.
 */
public class TypeRegistryJobsTest {

	private static final String NS = "http://example.com/registry";
	/**
	 * A single element, box, of complex type Box with one string child, Label, reused by every
	 * test in the class.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:r='" + NS
		+ "' targetNamespace='" + NS + "'><xs:element name='box' type='r:Box'/><xs:complexType name='Box'><xs:sequence>"
		+ "<xs:element name='Label' type='xs:string'/></xs:sequence></xs:complexType></xs:schema>";

	@Test
	public void registriesKeepTheirTypesApart() throws Exception {
		TypeRegistry one = TypeRegistryHelper.createTypeRegistry("one");
		TypeRegistry two = TypeRegistryHelper.createTypeRegistry("two");
		HelperProviderImpl.xsdHelper(one).define(XSD);
		TypeHelper inOne = HelperProviderImpl.typeHelper(one);
		TypeHelper inTwo = HelperProviderImpl.typeHelper(two);
		assertNotNull(inOne.getType(NS, "Box"));
		assertNull(inTwo.getType(NS, "Box"));
		assertNull(HelperProvider.getTypeHelper().getType(NS, "Box"));
		assertSame(HelperProvider.getTypeHelper().getType("commonj.sdo", "String"), inTwo.getType("commonj.sdo", "String"));
		assertTrue("the built-in namespaces answer from the default registry", two.hasTypes("commonj.sdo"));
		// A collection with no namespace is registered and then found under the null key.
		TypeCollectionImpl unnamed = new TypeCollectionImpl();
		((TypeRegistryImpl) two).addTypes(unnamed);
		assertSame(unnamed, two.getTypes(null));

		DataObject box = HelperProviderImpl.dataFactory(one).create(NS, "Box");
		box.setString("Label", "up");
		XMLHelper xml = HelperProviderImpl.xmlHelper(one);
		assertEquals("up", xml.load(xml.save(box, NS, "box")).getRootObject().getString("Label"));
		assertEquals("up", HelperProviderImpl.copyHelper(one).copy(box).getString("Label"));
		try {
			// XML saved from registry one cannot be loaded through registry two, which has no Box
			// type.
			HelperProviderImpl.xmlHelper(two).load(xml.save(box, NS, "box"));
			fail("another registry does not know the type");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void theDefaultNameAndNullAreRefused() {
		try {
			TypeRegistryHelper.createTypeRegistry(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The default registry's name is already taken, so creating a registry with it fails
			// just as null does.
			TypeRegistryHelper.createTypeRegistry(TypeRegistry.DEFAULT_REGISTRY);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(TypeRegistryHelper.getDefaultTypeRegistry().isDefaultRegistry());
	}

	@Test
	public void caseInsensitiveNamesFindTheProperty() {
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("case");
		XSDHelperImpl xsd = (XSDHelperImpl) HelperProviderImpl.xsdHelper(registry);
		// Switched on before the schema is defined, so that LABEL and label both find the Label
		// property.
		xsd.initCaseInsensitive(true);
		xsd.define(XSD);
		DataObject box = HelperProviderImpl.dataFactory(registry).create(NS, "Box");
		box.setString("LABEL", "up");
		assertEquals("up", box.getString("label"));
		assertEquals("up", box.getString("Label"));
	}

	@Test
	public void removedTypesAreGoneButTheBuiltInOnesStay() {
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("remove");
		HelperProviderImpl.xsdHelper(registry).define(XSD);
		TypeHelper types = HelperProviderImpl.typeHelper(registry);
		// After the namespace is removed, defining its schema again brings the type back.
		registry.removeTypes(NS);
		assertNull(types.getType(NS, "Box"));
		HelperProviderImpl.xsdHelper(registry).define(XSD);
		assertNotNull(types.getType(NS, "Box"));
		// removeAllTypes drops the namespaces defined here, while the built-in String type stays.
		registry.removeAllTypes();
		assertNull(types.getType(NS, "Box"));
		assertFalse(registry.getAllNamespaces().contains(NS));
		assertNotNull(types.getType("commonj.sdo", "String"));
	}

	@Test
	public void packageNamesFollowThePrefix() {
		assertTrue(SDOConfig.isLoaded());
		// The prefix comes from the loaded SDOConfig.
		assertEquals("sdo.generated", SDOConfig.getPackagePrefix());
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("packages-of-registry");
		// The package name is the prefix, then the namespace host's parts in reverse order, then
		// its path segments.
		assertEquals("sdo.generated.com.example.registry", registry.getPackageName(NS));
		// A prefix set on the registry replaces the configured one in the names built afterwards.
		registry.setPackagePrefix("my.gen");
		assertEquals("my.gen.com.example.registry", registry.getPackageName(NS));
	}
}
