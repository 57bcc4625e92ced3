/*
 * Checks how makePackageName turns namespace URIs into Java package names under the registry's
 * prefix "gen".
 */
package com.zallador.sdo.impl.util;

import static org.junit.Assert.assertEquals;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.registry.TypeRegistry;

import org.junit.Test;

public class TypeToPackageNameTest {

	@Test
	public void namespacesBecomeLegalPackagesUnderThePrefix() {
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("packages");
		registry.setPackagePrefix("gen");
		TypeToPackageName names = new TypeToPackageName();
		assertEquals("gen.com.example.orders.v1", names.makePackageName(registry, "http://www.example.com/orders/v1"));
		// The port and .xsd are dropped, letters are lowercased and the hyphen becomes an
		// underscore.
		assertEquals("gen.org.acme.shop_2.purchase", names.makePackageName(registry, "https://acme.org:8080/Shop-2/Purchase.xsd"));
		// The keyword int gains an underscore, and 2026 is prefixed with one because it begins
		// with a digit.
		assertEquals("gen.example.int_._2026", names.makePackageName(registry, "urn:example:int:2026"));
		assertEquals("gen.commonj.sdo", names.makePackageName(registry, "commonj.sdo"));
		assertEquals("gen", names.makePackageName(registry, null));
	}
}
