/*
 * Describes one generated SDO interface: its name, package, super-interfaces, imports, methods and
 * SDO type. Callers fill it in, and Interface2JavaGenerator reads it to build the matching
 * implementation class. createMethod appends an empty MethodStructure for the caller to fill, so
 * methods are written in creation order. serializeInterface writes the interface source to a file
 * under the same regeneration rules as the implementation. It may also rename methods in place, so
 * it should run before the implementation is generated if the two are to agree on method names.
 */
package com.zallador.sdo.codegen;

import commonj.sdo.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InterfaceStructure {

	private String interfaceName;

	private List   extendedInterfaces;

	private List   methods;

	private String packageName;

	private Type   sdoType;
	
	/**
	 * Holds fully qualified names, kept unique by addImport and written in insertion order by both
	 * generators.
	 */
	private List imports;
	
	private Logger logger = null;

	public InterfaceStructure(Logger logger) {
		this.logger = logger;
		extendedInterfaces = new ArrayList();
		methods = new ArrayList();
		this.imports = new ArrayList();

	}

	public void addMethod() {

	}

	public List getExtendedInterfaces() {
		return extendedInterfaces;
	}

	public void setExtendedInterfaces(List extendedInterfaces) {
		this.extendedInterfaces = extendedInterfaces;
	}

	public String getInterfaceName() {
		return interfaceName.trim();
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public List getMethods() {
		return methods;
	}

	public void setMethods(List methods) {
		this.methods = methods;
	}

	/**
	 * Returns null when no package is set, in which case serializeInterface writes no package
	 * line.
	 */
	public String getPackageName() {
		if (packageName != null) { return packageName.trim(); }
		return null;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * The returned object is already in the list, so the caller fills it in place.
	 */
	public MethodStructure createMethod() {
		MethodStructure ms = new MethodStructure();
		methods.add(ms);
		return ms;
	}

	/**
	 * Super-interfaces are kept unique; each except commonj.sdo.DataObject is also imported from
	 * the current package, unless it is already imported from its own, so the package should be
	 * set first.
	 */
	public void addExtendedInterface(String extInterfaceName) {

		if (!extendedInterfaces.contains(extInterfaceName)) {
			extendedInterfaces.add(extInterfaceName);
		}
		
		// do not add commonj.sdo.DataObject, nor a base imported from another package
		boolean imported = extInterfaceName.equals("commonj.sdo.DataObject");
		for (Iterator iter = imports.iterator(); iter.hasNext() && !imported;) {
			imported = ((String) iter.next()).endsWith("." + extInterfaceName);
		}
		if (!imported) {
			addImport(packageName + "." + extInterfaceName);
		}

	}

	/**
	 * Methods are written in list order, and a name that has already been written is skipped. When
	 * Validator.checkMethodDuplication flags a method, the interface name is inserted after the
	 * first three characters, so "getBar" in interface Foo becomes "getFooBar". The
	 * MethodStructure itself is changed, and the implementation generator then matches this form.
	 * A null return type is written as void, and a parameter type is written as "(T value);".
	 */
	public void serializeInterface(File javaFile, GeneratorOptions genOptions, String notRegenerateURI) throws IOException {

		boolean generateIfChanged = genOptions.getValueAsBoolean(GeneratorOptions.GENERATE_ONLY_IF_CHANGED);
		// This list contains the set of methods used in the serialized
		// interface
		List serializedMethods = new ArrayList();

		Writer writer = new StringWriter();
		writer.write("//This is auto generated code by SDO Java Generator.\n\n");

		String packageName = getPackageName();
		if (packageName != null) {
			writer.write("package " + packageName + ";\n\n");
		}

			for (Iterator iter = imports.iterator(); iter.hasNext();) {
				writer.write("import " + (String) iter.next() + ";\n");
			}

		writer.write("\npublic interface " + getInterfaceName());
		// Counts the super-interfaces written so far, so only the first gets " extends " and the
		// rest are joined by commas: [A, B] gives " extends A,B".
		int i = 0;
		if (extendedInterfaces.size() > 0) {
			for (Iterator exInterfaceIt = extendedInterfaces.iterator(); exInterfaceIt.hasNext();) {
				if (i == 0) {
					writer.write(" extends " + (String) exInterfaceIt.next());
				} else {
					writer.write("," + (String) exInterfaceIt.next());
				}

				i++;
			}

		}

		writer.write("{\n\n");

		for (Iterator methodsIterator = methods.iterator(); methodsIterator.hasNext();) {
			writer.write("\t");
			MethodStructure method = (MethodStructure) methodsIterator.next();
			if (serializedMethods.contains(method.getMethodName())) {
				continue;
			}
			
			if (Validator.checkMethodDuplication(method)) {
				String logStr = "Method name :" + method.getMethodName();
				String methodName = method.getMethodName().trim();
				method.setMethodName(methodName.substring(0, 3) + interfaceName + methodName.substring(3));
				logStr += " changed to :" + method.getMethodName();
				JavaGenerator.log(logger, logStr);
				// a second method renamed to a name already written is skipped as well
				if (serializedMethods.contains(method.getMethodName())) {
					continue;
				}
			}

			if (method.getReturnType() != null) {
				writer.write(method.getReturnType() + " ");
			} else {
				writer.write("void ");
			}
			if (method.getMethodName() != null) {
				writer.write(method.getMethodName());
			}

			if (method.getParamType() != null) {
				writer.write("(" + method.getParamType() + " value);\n");
			} else {

				writer.write("();\n");

			}

			serializedMethods.add(method.getMethodName());
		}
		writer.write("\n}");
		writer.flush();

		FileOutputStream interfacefostream = null;
		// The rewrite rules for an existing file match those in
		// Interface2JavaGenerator.dumpClassFile, including the unconditional rewrite for the type
		// whose URI equals notRegenerateURI.
		if (javaFile.exists()) {
			boolean alreadyGeneratedCondition = false;

			if (genOptions.getOptionValue(GeneratorOptions.GENERATE_IF_OLDER_THAN) != null
					&& !getSdoType().getURI().equals(notRegenerateURI)) {
				Date olderThan = new Date(genOptions.getValueAsDate(GeneratorOptions.GENERATE_IF_OLDER_THAN).getTime());

				Date lastModified = new Date(javaFile.lastModified());
				int result = olderThan.compareTo(lastModified);
				if (result > 0) {
					interfacefostream = new FileOutputStream(javaFile);
					interfacefostream.write(writer.toString().getBytes());
					alreadyGeneratedCondition = true;
				}

			}

			if (generateIfChanged && !getSdoType().getURI().equals(notRegenerateURI) && !alreadyGeneratedCondition) {
				if (!GeneratorUtil.isBytesSizeSame(writer, javaFile)) {
					interfacefostream = new FileOutputStream(javaFile);
					interfacefostream.write(writer.toString().getBytes());
					alreadyGeneratedCondition = true;
				}
			}

			if ((!alreadyGeneratedCondition)
					&& (getSdoType().getURI().equals(notRegenerateURI) || (genOptions
							.getOptionValue(GeneratorOptions.GENERATE_IF_OLDER_THAN) == null && (!genOptions
							.getValueAsBoolean(GeneratorOptions.GENERATE_ONLY_IF_CHANGED))))) {
				interfacefostream = new FileOutputStream(javaFile);
				interfacefostream.write(writer.toString().getBytes());
				alreadyGeneratedCondition = true;
			}

		} else {
			interfacefostream = new FileOutputStream(javaFile);
			interfacefostream.write(writer.toString().getBytes());
		}

		
		writer.flush();
		writer.close();

		if (interfacefostream != null)
			interfacefostream.close();

	}

	public Type getSdoType() {
		return sdoType;
	}

	/**
	 * Duplicates are detected with String equality, so the same name imported twice is kept once.
	 */
	public void addImport(String importString) {
		if (!imports.contains(importString)) {
			imports.add(importString);
		}
	}

	public List getImports() {
		return imports;
	}

	public void setSdoType(Type sdoType) {
		this.sdoType = sdoType;
	}
}
