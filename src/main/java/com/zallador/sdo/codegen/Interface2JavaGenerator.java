/*
 * Generates the Java source of an implementation class for one SDO interface by filling a class
 * template read from the classpath, then writes that source to a file under the package's impl
 * folder. The constructor opens the template and builds the marker table. writeClass copies the
 * template line by line into the shared source writer and replaces each '#'-delimited marker with
 * a value from the InterfaceStructure. For the method marker it calls writeMethods, which compares
 * each method name with the property's accessor names and hands the method to one of the write
 * helpers. The calls must run in the order construct, writeClass, dumpClassFile, because
 * writeClass reads the template to its end and dumpClassFile closes the writer.
 */
package com.zallador.sdo.codegen;

import com.zallador.sdo.impl.AbstractTypeImpl;

import commonj.sdo.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class Interface2JavaGenerator {

	/**
	 * Left unset by the two-argument constructor, so setInterfaceClass must supply it before
	 * writeClass runs.
	 */
	InterfaceStructure         interfaceStructure;
	/**
	 * The leading slash makes getResourceAsStream resolve this path from the classpath root rather
	 * than from this class's package.
	 */
	String                     classTemplatePath = "/classTemplate/ClassTemplate.temp";
	FileReader                 fReader;
	BufferedReader             bufferReader;
	/**
	 * Maps marker names to case numbers, stored as strings and parsed in writeClass; "Method" and
	 * "MethodEnd" both map to 8, so either marker writes the full method list.
	 */
	HashMap                    TemplateElements      = new HashMap();
	/**
	 * Collects all generated text from writeClass and the write helpers; dumpClassFile writes its
	 * contents and then closes it.
	 */
	Writer                     source                = new StringWriter();
	String                     codeDirURL;
	Logger                     logger                = null;
	GeneratorOptions           genOptions;

	public Interface2JavaGenerator(Logger logger, GeneratorOptions genOptions) {
		this.logger = logger;
		Reader reader = new BufferedReader(new InputStreamReader(Interface2JavaGenerator.class
				.getResourceAsStream(classTemplatePath)));
		initMap();
		bufferReader = new BufferedReader(reader);
		this.genOptions = genOptions;

	}

	public Interface2JavaGenerator(InterfaceStructure interfaceStructure, Logger logger,
			GeneratorOptions genOptions) {
		this.logger = logger;
		this.interfaceStructure = interfaceStructure;
		Reader reader = new BufferedReader(new InputStreamReader(Interface2JavaGenerator.class
				.getResourceAsStream(classTemplatePath)));
		initMap();
		bufferReader = new BufferedReader(reader);
		this.genOptions = genOptions;

	}

	/**
	 * A line without '#' is copied as it is. A line with '#' is split on '#': tokens that name a
	 * marker are replaced, and all other tokens are copied verbatim. For example, "public class
	 * #ClassName# extends #SuperClass# {" becomes "public class FooImpl extends DataObjectImpl {".
	 * StringTokenizer drops empty tokens, so a line made only of '#' characters writes nothing,
	 * not even a newline.
	 */
	public String writeClass() throws NumberFormatException, IOException {

		JavaGenerator.log(logger, "Writing Impl for :" + interfaceStructure.getInterfaceName());
		String str;
		while ((str = bufferReader.readLine()) != null) {

			if (str.indexOf("#") != -1) {
				StringTokenizer st = new StringTokenizer(str, "#");
				int loopCounter = 0;
				int tokenCount = st.countTokens();
				String token;
				while (st.hasMoreTokens()) {
					loopCounter++;
					token = st.nextToken();
					if (TemplateElements.containsKey(token)) {
						// The table value is parsed on every use; a value that is not a number
						// would raise the declared NumberFormatException.
						int ch = (Integer.parseInt((String) TemplateElements.get(token)));

						switch (ch) {
						case 1:
							this.writeConstructors();
							break;
						case 2:
							source.write(this.interfaceStructure.getInterfaceName());
							break;
						case 3:
							source.write(this.interfaceStructure.getSdoType().getURI());
							break;
						case 4:
							source.write(this.interfaceStructure.getInterfaceName() + "Impl");

							break;
						case 5:
							source.write(this.interfaceStructure.getSdoType().getName());
							break;
						case 6:
							List baseTypes = this.interfaceStructure.getSdoType().getBaseTypes();
							// With no base types the class extends DataObjectImpl, and the loop
							// below has nothing to write.
							if (baseTypes.size() == 0) {
								source.write("DataObjectImpl");
							}
								Type baseType = null;
								// Data-type bases write DataObjectImpl only when no base follows
								// them; the first non-data base stops the loop.
								for (Iterator iter = baseTypes.iterator(); iter.hasNext();) {
									baseType = (Type) iter.next();
									if (baseType.isDataType()) {
										if (!iter.hasNext())
											source.write("DataObjectImpl");
									} else {
										String baseTypeName = baseType.getName();
										// The base type name is capitalised and given "Impl", so
										// "address" becomes "AddressImpl", and is written with the
										// impl package of its type, which may be another one.
										baseTypeName = Character.toUpperCase(baseTypeName.charAt(0))
												+ baseTypeName.substring(1) + "Impl";
										// Requires each non-data base type to be an
										// AbstractTypeImpl, because the package is looked up in
										// that type's own registry by its URI.
										source.write(((AbstractTypeImpl) baseType).getTypeRegistry().getPackageName(baseType.getURI())
												+ ".impl." + baseTypeName);
										break;
									}

							}

							break;
						case 7:
							source.write("\n");
							// The interface's own fully qualified name is appended so the class
							// can refer to it by its simple name. It goes straight into the shared
							// list, not through addImport, so it is not checked for duplicates.
							interfaceStructure.getImports().add(interfaceStructure.getPackageName() + "." +
									interfaceStructure.getInterfaceName());
							List imports = interfaceStructure.getImports();
							String impStr = null;
							for (Iterator iter = imports.iterator(); iter.hasNext();) {
								impStr = (String) iter.next();
								source.write("import " + impStr + ";\n");

							}
							break;
						case 8:
							source.write("\n");
							writeMethods();
							break;
						case 9:
							// The ".impl" suffix matches the folder that dumpClassFile creates for
							// this class.
							source.write("package "+interfaceStructure.getPackageName()+".impl;");
							break;

						}
					} else {
						source.write(token);
					}
					// The newline goes only after the last token, so a template line containing
					// markers still produces exactly one output line.
					if (loopCounter == tokenCount) {
						source.write("\n");
					}

				}

			} else {
				source.write(str + "\n");
			}

		}
		return source.toString();
	}

	private void writeConstructors() {

	}

	/**
	 * Writes the opening "\tpublic <return> <name>(" for each method, and the matching helper then
	 * closes the parameter list and writes the body. For a property "bar" the recognised names are
	 * getBar, setBar, isSetBar, unsetBar, isBar and createBar. Get and set also accept the
	 * interface name inserted, for example getFooBar in interface Foo, which is the form
	 * serializeInterface gives to renamed methods. An empty property name makes charAt(0) throw.
	 */
	private void writeMethods() throws IOException {

		List methods = interfaceStructure.getMethods();
		// As in the interface, only the first method with a given name is written.
		List writtenMethods = new ArrayList();

		for (Iterator iter = methods.iterator(); iter.hasNext();) {
			MethodStructure method = (MethodStructure) iter.next();
			if (writtenMethods.contains(method.getMethodName())) {
				continue;
			}
			writtenMethods.add(method.getMethodName());
			String propertyName = method.getSdoProperty().getName();
			JavaGenerator.log(logger, "Writing Method :" + method.getMethodName());

			source.write("\tpublic ");
			source.write(method.getReturnType() + " ");
			source.write(method.getMethodName() + "(");
			
			// write get methods
			if ( method.getMethodName().trim().equals("get" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1)) || method.getMethodName().trim().equals("get" + interfaceStructure.getInterfaceName().trim() + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1))
					){
				writeGetMethod(method);
			}
			
			// write set methods
			if ( (method.getMethodName().equals("set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1))) || method.getMethodName().trim().equals("set" + interfaceStructure.getInterfaceName().trim() + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1))) {
				writeSetMethod(method);
			}
			
			// write isSet methods
			if ( method.getMethodName().trim().equals("isSet" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1)) ){
				writeIsSetMethod(method);
			}
			
			// write unset methods
			if ( method.getMethodName().trim().equals("unset" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1)) ){
				writeUnsetMethod(method);
			}

			// write is methods
			if ( method.getMethodName().trim().equals("is" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1)) ){
				writeIsMethod(method);
			}

			// write create methods
			if ( method.getMethodName().trim().equals("create" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1)) ){
				writeCreateMethod(method);
			}

		}

	}

	/**
	 * Called from both constructors, so the table is ready before writeClass runs.
	 */
	public void initMap() {
		TemplateElements.put("Constructor", "1");
		TemplateElements.put("InterfaceName", "2");
		TemplateElements.put("TypeUri", "3");
		TemplateElements.put("ClassName", "4");
		TemplateElements.put("TypeName", "5");
		TemplateElements.put("SuperClass", "6");
		TemplateElements.put("Imports", "7");
		TemplateElements.put("Method", "8");
		TemplateElements.put("MethodEnd", "8");
		TemplateElements.put("Package", "9");

	}

	private void writeIsSetMethod(MethodStructure method) throws IOException {
		source.write("){");
		source.write("\n\n\t\treturn isSet(\"" + method.getSdoProperty().getName() + "\"" + ");");
		source.write("\n\n\t}\n");
	}

	private void writeUnsetMethod(MethodStructure method) throws IOException {
		source.write("){");
		source.write("\n\n\t\tunset(\"" + method.getSdoProperty().getName() + "\"" + ");");
		source.write("\n\n\t}\n");
	}

	/**
	 * If the property's instance class has an entry in javaToSdoMappings, the body calls the typed
	 * accessor. For example, a mapping value "String" gives return getString("bar"), and a
	 * many-valued property gives return getList("bar"). Any other class gets the untyped get cast
	 * to the declared return type. Exactly one of the two checks holds, so exactly one return
	 * statement is written.
	 */
	private void writeGetMethod(MethodStructure method) throws IOException {
		source.write("){");
		String sdoType = null;
		if (GeneratorMappingUtil.javaToSdoMappings.containsKey(method.getSdoProperty().getType().getInstanceClass())) {
			if (!method.getSdoProperty().isMany()) {
				sdoType = (String) GeneratorMappingUtil.javaToSdoMappings.get(method.getSdoProperty().getType()
						.getInstanceClass());
			} else {
				sdoType = "List";
			}

			sdoType = "get" + sdoType;
			source.write("\n\n\t\treturn " + sdoType + "(" + "\"" + method.getSdoProperty().getName() + "\"" + ");");
		}

		if (!GeneratorMappingUtil.javaToSdoMappings.containsKey(method.getSdoProperty().getType().getInstanceClass())) {
			source.write("\n\n\t\treturn (" + method.getReturnType() + ") get(" + "\""
					+ method.getSdoProperty().getName() + "\"" + ");");
		}

		source.write("\n\n\t}\n");
	}

	/**
	 * The parameter "value" and the body opening are written only when a parameter type is set.
	 * The call is then setX("bar", value) for mapped instance classes, setList for many-valued
	 * ones, or plain set otherwise.
	 */
	private void writeSetMethod(MethodStructure method) throws IOException {
		String param = method.getParamType();
		if (param != null) {
			source.write(param + " value");
			source.write("){");
			source.write("\n");
		}
		String sdoType = null;
		if (GeneratorMappingUtil.javaToSdoMappings.containsKey(method.getSdoProperty().getType().getInstanceClass())) {
			if (!method.getSdoProperty().isMany()) {
				sdoType = (String) GeneratorMappingUtil.javaToSdoMappings.get(method.getSdoProperty().getType()
						.getInstanceClass());
			} else {
				sdoType = "List";
			}

			sdoType = "set" + sdoType;
			source.write("\n\t\t " + sdoType + "(" + "\"" + method.getSdoProperty().getName() + "\"" + ", value);");
		} else {
			source.write("\n\t\tset(\"" + method.getSdoProperty().getName() + "\"" + ", value);");
		}
		source.write("\n\t}\n");
	}

	/**
	 * Works like writeGetMethod but does not check isMany, so a mapped type always uses its
	 * single-valued typed getter.
	 */
	private void writeIsMethod(MethodStructure method) throws IOException {
		source.write("){");
		String sdoType = null;
		if (GeneratorMappingUtil.javaToSdoMappings.containsKey(method.getSdoProperty().getType().getInstanceClass())) {
				sdoType = (String) GeneratorMappingUtil.javaToSdoMappings.get(method.getSdoProperty().getType()
						.getInstanceClass());

			sdoType = "get" + sdoType;
			source.write("\n\n\t\treturn " + sdoType + "(" + "\"" + method.getSdoProperty().getName() + "\"" + ");");
		}

		if (!GeneratorMappingUtil.javaToSdoMappings.containsKey(method.getSdoProperty().getType().getInstanceClass())) {
			source.write("\n\n\t\treturn (" + method.getReturnType() + ") get(" + "\""
					+ method.getSdoProperty().getName() + "\"" + ");");
		}

		source.write("\n\n\t}\n");
	}

	/**
	 * The body casts the result of createDataObject with the property name to the method's return
	 * type.
	 */
	private void writeCreateMethod(MethodStructure method) throws IOException {
		source.write("){");
		source.write("\n\n\t\treturn (" + method.getReturnType() + ") createDataObject(" + "\"" + method.getSdoProperty().getName()
								+ "\"" + ");");
		source.write("\n\n\t}\n");
	}
	
	/**
	 * Paths are joined with the platform's separator, one folder for each part of the package.
	 */
	public void dumpClassFile(String codeLocation, String notRegenerateURI) throws Exception {

		if (interfaceStructure != null) {

			String packageName = interfaceStructure.getPackageName() + ".impl";
			codeLocation = codeLocation + File.separator + packageName.replace('.', File.separatorChar) + File.separator;
			File f = new File(codeLocation);
			if (!f.exists()) {
				f.mkdirs();
			}
		}

		File file = new File(codeLocation + interfaceStructure.getInterfaceName() + "Impl.java");
		FileOutputStream ostream = null;
		if (file.exists()) {
			boolean alreadyGeneratedCondition = false;

			if (this.genOptions.getOptionValue(GeneratorOptions.GENERATE_IF_OLDER_THAN) != null
					&& !interfaceStructure.getSdoType().getURI().equals(notRegenerateURI)) {
				Date olderThan = this.genOptions.getValueAsDate(GeneratorOptions.GENERATE_IF_OLDER_THAN);

				Date lastModified = new Date(file.lastModified());
				int result = olderThan.compareTo(lastModified);
				if (result > 0) {
					ostream = new FileOutputStream(file);
					// getBytes uses the platform default charset for the file contents.
					ostream.write(source.toString().getBytes());
					alreadyGeneratedCondition = true;
				}

			}

			if (this.genOptions.getValueAsBoolean(GeneratorOptions.GENERATE_ONLY_IF_CHANGED)
					&& !interfaceStructure.getSdoType().getURI().equals(notRegenerateURI) && !alreadyGeneratedCondition) {
				if (!GeneratorUtil.isBytesSizeSame(source, file)) {
					ostream = new FileOutputStream(file);
					ostream.write(source.toString().getBytes());
					alreadyGeneratedCondition = true;
				}
			}

			if ((!alreadyGeneratedCondition)
					&& (interfaceStructure.getSdoType().getURI().equals(notRegenerateURI)
							|| (this.genOptions.getOptionValue(GeneratorOptions.GENERATE_IF_OLDER_THAN) == null && (!this.genOptions
									.getValueAsBoolean(GeneratorOptions.GENERATE_ONLY_IF_CHANGED))))) {
				ostream = new FileOutputStream(file);
				ostream.write(source.toString().getBytes());
				alreadyGeneratedCondition = true;
			}

		} else {
			ostream = new FileOutputStream(file);
			ostream.write(source.toString().getBytes());
		}

		source.flush();
		source.close();

		if (ostream != null)
			ostream.close();

	}

	public InterfaceStructure getInterfaceClass() {
		return interfaceStructure;
	}

	/**
	 * Required after the two-argument constructor, because writeClass and dumpClassFile both read
	 * this structure.
	 */
	public void setInterfaceClass(InterfaceStructure interfaceStructure) {
		this.interfaceStructure = interfaceStructure;
	}

}
