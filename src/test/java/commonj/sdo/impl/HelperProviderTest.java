/*
 * Checks that the default context offers every helper and maps built-in types to Java classes,
 * e.g. Int to Integer. It also checks that the provider's static helpers are the very instances
 * held by its own context.
 */
package commonj.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import commonj.sdo.helper.HelperContext;

import org.junit.Test;

public class HelperProviderTest {

	@Test
	public void defaultContextStartsTheLibraryAndResolvesBuiltInTypes() {
		HelperContext context = HelperProvider.getDefaultContext();
		assertNotNull(context.getCopyHelper());
		assertNotNull(context.getDataFactory());
		assertNotNull(context.getDataHelper());
		assertNotNull(context.getEqualityHelper());
		assertNotNull(context.getXMLHelper());
		assertNotNull(context.getXSDHelper());
		assertEquals(String.class, context.getTypeHelper().getType("commonj.sdo", "String").getInstanceClass());
		assertEquals(Integer.class, context.getTypeHelper().getType("commonj.sdo", "Int").getInstanceClass());

		// The cast requires INSTANCE to be a HelperProviderImpl.
		HelperContext providerContext = ((HelperProviderImpl) HelperProvider.INSTANCE).getHelperContext();
		assertSame(HelperProvider.getTypeHelper(), providerContext.getTypeHelper());
		assertSame(HelperProvider.getDataFactory(), providerContext.getDataFactory());
	}
}
