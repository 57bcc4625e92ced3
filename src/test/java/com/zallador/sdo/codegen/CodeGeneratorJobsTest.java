/*
 * Runs both code generators on test schemas and checks the files they write, that those files
 * compile with the system Java compiler, and that the compiled classes work through a registry of
 * their own. A temporary folder holds every output. Registry types from the shop namespace are
 * removed before each test, because XSD2JavaGenerator writes only the types that its own run
 * defines. The regeneration test drives JavaGenerator through GeneratorOptions, and a last test
 * runs small mains in separate JVMs.
 */
package com.zallador.sdo.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two generators, and the generated classes at run time.
 */
public class CodeGeneratorJobsTest {

	private static final String SHOP = "http://example.com/generated/shop";
	/**
	 * The folder form of the shop namespace's package: the host example.com reversed, then the
	 * path words, after the prefix sdo.generated.
	 */
	private static final String PACKAGE = "sdo/generated/com/example/generated/shop/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** XSD2JavaGenerator writes the types that its run defines in the default registry. */
	@Before
	public void forgetTheSchemasTypes() {
		// Also called within a test between two generator runs that use the default registry.
		TypeRegistryHelper.getDefaultTypeRegistry().removeTypes(SHOP);
	}

	private String schema() throws IOException {
		// The schema must exist as a file on disk, because the generators take its path.
		return new File(CodeGeneratorJobsTest.class.getResource("/codegen/shop.xsd").getFile()).getPath();
	}

	/**
	 * Adds each .java path below dir to the given list; compile passes its argument list, so the
	 * file paths follow the compiler options.
	 */
	private static List sources(File dir, List found) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				sources(files[i], found);
			} else if (files[i].getName().endsWith(".java")) {
				found.add(files[i].getPath());
			}
		}
		return found;
	}

	private File compile(File sourceDir) throws IOException {
		File classes = folder.newFolder();
		List arguments = new ArrayList();
		arguments.add("-d");
		arguments.add(classes.getPath());
		arguments.add("-classpath");
		// The test's own class path lets the generated sources resolve the SDO classes they use.
		arguments.add(System.getProperty("java.class.path"));
		sources(sourceDir, arguments);
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// A result of 0 means success; the null streams make the compiler use the standard input,
		// output and error.
		assertEquals("the generated sources compile", 0, compiler.run(null, null, null, (String[]) arguments.toArray(new String[0])));
		return classes;
	}

	@Test
	public void xsd2JavaGeneratesClassesThatWorkAtRunTime() throws Exception {
		File out = folder.newFolder("out");
		XSD2JavaGenerator.main(new String[] {"-s", schema(), "-d", out.getPath()});
		assertTrue(new File(out, PACKAGE + "Order.java").isFile());
		assertTrue(new File(out, PACKAGE + "Item.java").isFile());
		assertTrue(new File(out, PACKAGE + "impl/OrderImpl.java").isFile());
		assertTrue(new File(out, PACKAGE + "impl/ItemImpl.java").isFile());

		// The test class loader is the parent, so the generated classes share the SDO classes that
		// the helpers below use.
		ClassLoader loader = new URLClassLoader(new URL[] {compile(out).toURI().toURL()}, getClass().getClassLoader());
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("generated-classes");
		// The loader is set on a fresh registry before the schema is defined there, so the default
		// registry is left untouched.
		registry.setInstanceLoader(loader);
		HelperProviderImpl.xsdHelper(registry).define(new InputStreamReader(getClass().getResourceAsStream("/codegen/shop.xsd")), null);
		Class orderInterface = loader.loadClass("sdo.generated.com.example.generated.shop.Order");

		// The assertion below confirms that creating by interface yields the generated
		// implementation class.
		DataObject order = HelperProviderImpl.dataFactory(registry).create(orderInterface);
		assertEquals("sdo.generated.com.example.generated.shop.impl.OrderImpl", order.getClass().getName());
		orderInterface.getMethod("setCustomer", new Class[] {String.class}).invoke(order, new Object[] {"Ann"});
		// The generated setter takes a primitive boolean; reflection unboxes Boolean.TRUE.
		orderInterface.getMethod("setPaid", new Class[] {boolean.class}).invoke(order, new Object[] {Boolean.TRUE});
		DataObject item = (DataObject) orderInterface.getMethod("createItem", new Class[0]).invoke(order, new Object[0]);
		assertEquals("sdo.generated.com.example.generated.shop.impl.ItemImpl", item.getClass().getName());
		item.setInt("qty", 2);
		assertEquals("Ann", order.getString("customer"));
		assertEquals(Boolean.TRUE, orderInterface.getMethod("isPaid", new Class[0]).invoke(order, new Object[0]));
		assertEquals(Integer.valueOf(2), item.getClass().getMethod("getQty", new Class[0]).invoke(item, new Object[0]));

		TypeHelper types = HelperProviderImpl.typeHelper(registry);
		// Looking a type up by its generated interface must give the same Type object as looking
		// it up by namespace and name.
		assertSame(types.getType(SHOP, "Order"), types.getType(orderInterface));
		DataObject byName = HelperProviderImpl.dataFactory(registry).create(SHOP, "Order");
		assertTrue(orderInterface.isInstance(byName));
		String xml = HelperProviderImpl.xmlHelper(registry).save(order, SHOP, "order");
		// The XML round trip must also produce an instance of the generated interface.
		assertTrue(orderInterface.isInstance(HelperProviderImpl.xmlHelper(registry).load(xml).getRootObject()));
	}

	@Test
	public void javaGeneratorWritesOneTypeAndTheTypesItReaches() throws Exception {
		File out = folder.newFolder("one");
		JavaGenerator.main(new String[] {"-u", SHOP, "-n", "Item", "-s", schema(), "-d", out.getPath()});
		assertTrue(new File(out, PACKAGE + "Item.java").isFile());
		assertTrue(new File(out, PACKAGE + "impl/ItemImpl.java").isFile());
		// Generating Item alone must not write Order, so only the types reachable from Item are
		// written.
		assertFalse(new File(out, PACKAGE + "Order.java").exists());
		JavaGenerator.main(new String[] {"-u", SHOP, "-n", "Order", "-s", schema(), "-d", out.getPath()});
		assertTrue(new File(out, PACKAGE + "Order.java").isFile());
		// Compiles both runs' output together, which checks that separate runs into one folder
		// fit.
		compile(out);
	}

	@Test
	public void clearingRemovesOnlyThePackageFolders() throws Exception {
		File out = folder.newFolder("clear");
		File stale = new File(out, PACKAGE + "Stale.java");
		stale.getParentFile().mkdirs();
		new FileWriter(stale).close();
		File beside = new File(out, "keep.txt");
		new FileWriter(beside).close();
		// The -c option must remove the stale file in the package folder but keep keep.txt beside
		// it.
		JavaGenerator.main(new String[] {"-u", SHOP, "-n", "Item", "-s", schema(), "-d", out.getPath(), "-c"});
		assertFalse(stale.exists());
		assertTrue(beside.exists());
		assertTrue(new File(out, PACKAGE + "Item.java").isFile());
		new FileWriter(stale).close();
		// The JavaGenerator run defined the shop types in the default registry, and
		// XSD2JavaGenerator writes only the types its own run defines.
		forgetTheSchemasTypes();
		XSD2JavaGenerator.main(new String[] {"-s", schema(), "-d", out.getPath(), "-c"});
		assertFalse(stale.exists());
		assertTrue(beside.exists());
		assertTrue(new File(out, PACKAGE + "Order.java").isFile());
	}

	@Test
	public void loggingWritesTheGenerationToTheLogFolder() throws Exception {
		File out = folder.newFolder("logged");
		File logs = folder.newFolder("logs");
		try {
			XSD2JavaGenerator.main(new String[] {"-l", logs.getPath(), "-s", schema(), "-d", out.getPath()});
		} finally {
			// The static logging switch is reset even if generation throws, so later tests do not
			// log.
			JavaGenerator.enableLogging = false;
		}
		File[] files = logs.listFiles();
		String log = "";
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".log")) {
				// Every .log file is read, because the test does not fix the log file's name.
				log += new String(java.nio.file.Files.readAllBytes(files[i].toPath()), "UTF-8");
			}
		}
		// Passing the log as the message shows its content if the assertion fails.
		assertTrue(log, log.indexOf("Writing Impl for :Order") != -1);
	}

	@Test
	public void typesOfAnotherPackageAndClashingNamesCompile() throws Exception {
		String kit = new File(getClass().getResource("/codegen/kit.xsd").getFile()).getPath();
		// A log folder that does not exist must not stop generation: the test fails if either main
		// throws.
		String noLogFolder = new File(folder.getRoot(), "no/such/folder").getPath();
		File all = folder.newFolder("kit");
		File one = folder.newFolder("kit-one");
		try {
			XSD2JavaGenerator.main(new String[] {"-l", noLogFolder, "-s", kit, "-d", all.getPath()});
			JavaGenerator.main(new String[] {"-l", noLogFolder, "-u", "http://example.com/generated/kit", "-n", "Kit", "-s", kit, "-d", one.getPath()});
		} finally {
			JavaGenerator.enableLogging = false;
		}
		compile(all);
		compile(one);
	}

	/** Regeneration options apply to the types of namespaces other than the generated type's. */
	@Test
	public void regenerationOptionsDecideWhetherAFileIsWrittenAgain() throws Exception {
		TypeRegistry registry = TypeRegistryHelper.createTypeRegistry("regeneration");
		String folderUrl = getClass().getResource("/xsd/").toString();
		// The folder URL is the base for resolving the schema's references; the address namespace
		// it brings in is the one checked below.
		HelperProviderImpl.xsdHelper(registry).define(new InputStreamReader(getClass().getResourceAsStream("/xsd/order.xsd")), folderUrl);
		Type order = HelperProviderImpl.typeHelper(registry).getType("http://example.com/order", "Order");
		File out = folder.newFolder("regenerate");
		File address = new File(out, "sdo/generated/com/example/address/Address.java");

		JavaGenerator generator = new JavaGenerator();
		generator.setType(order);
		generator.setCodeDir(out.getPath());
		generator.generateJavaCode();
		assertTrue(address.isFile());
		// The generated size, used below to tell a rewritten file from one that was kept.
		long written = address.length();

		appendTo(address, "//edited\n");
		GeneratorOptions options = GeneratorOptions.newInstance();
		// A limit one minute before the file's time makes the file newer, so the edited file must
		// stay longer than written.
		options.setOption(GeneratorOptions.GENERATE_IF_OLDER_THAN, new Date(address.lastModified() - 60000));
		generator(order, out, options).generateJavaCode();
		assertTrue("a file newer than the date is kept", address.length() > written);

		// A limit after the file's time makes it older, so it is rewritten and its length returns
		// to written.
		options.setOption(GeneratorOptions.GENERATE_IF_OLDER_THAN, new Date(address.lastModified() + 60000));
		generator(order, out, options).generateJavaCode();
		assertEquals("a file older than the date is written again", written, address.length());

		// Clears the date option, so only the size check decides below.
		options.resetOptions();
		options.setOption(GeneratorOptions.GENERATE_ONLY_IF_CHANGED, Boolean.TRUE);
		long unchanged = address.lastModified() - 60000;
		// Moving the time back a minute lets the next assertion see whether the file was touched.
		address.setLastModified(unchanged);
		generator(order, out, options).generateJavaCode();
		assertEquals("a file of the same size is kept", unchanged, address.lastModified());
		appendTo(address, "//edited\n");
		generator(order, out, options).generateJavaCode();
		// The appended edit changes the size, so the file is written again at its generated
		// length.
		assertEquals("a file whose size differs is written again", written, address.length());

		options.setOption(GeneratorOptions.CLEAR_PACKAGE_FOR_NM, "http://example.com/address");
		File stale = new File(address.getParentFile(), "Stale.java");
		new FileWriter(stale).close();
		DataObject orderObject = HelperProviderImpl.dataFactory(registry).create(order);
		// Clearing the address package must remove the stale file and still write Address again.
		generator(order, out, options).generate(orderObject);
		assertFalse(stale.exists());
		assertTrue(address.isFile());
	}

	private static JavaGenerator generator(Type type, File out, GeneratorOptions options) {
		JavaGenerator generator = new JavaGenerator();
		generator.setType(type);
		generator.setCodeDir(out.getPath());
		generator.setGeneratorOptions(options);
		return generator;
	}

	private static void appendTo(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file, true);
		writer.write(text);
		writer.close();
	}

	@Test
	public void theSmallMainsPrintWhatTheyStandFor() throws Exception {
		// Only a known line, or the start of each output, is checked.
		assertTrue(run("com.zallador.sdo.impl.util.SDOTypeGenerator").indexOf("URI: commonj.sdo Type name : Int instanceClass java.lang.Integer") != -1);
		assertEquals("true\nsdo.generated\n", run("com.zallador.sdo.impl.util.SDOConfig"));
		assertTrue(run("com.zallador.sdo.impl.util.SDOXPathVisitor").startsWith("ALL 16\nALLFROMNODE 14\n"));
	}

	/** Runs a main in a JVM of its own, as its user does, and returns what it printed. */
	private static String run(String mainClass) throws Exception {
		// A fresh JVM with the same class path runs the main without state left by the tests in
		// this one.
		ProcessBuilder builder = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), mainClass});
		// Error output is merged in, so a failing main shows its trace in the returned text.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
		java.io.InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		// The output is read to its end before waiting, so the child never blocks on a full pipe.
		for (int n; (n = in.read(buffer)) != -1;) {
			output.write(buffer, 0, n);
		}
		assertEquals(0, process.waitFor());
		return output.toString("UTF-8");
	}
}
