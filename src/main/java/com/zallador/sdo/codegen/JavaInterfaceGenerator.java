/*
 * Builds one Java interface per SDO type and writes it to a source file. visitType starts a fresh
 * InterfaceStructure, derives the target file from the type's registry package under codeLocation,
 * records the extended interfaces and imports, and adds non-data base types to the caller's queue.
 * visitProperty adds method descriptions for one property, and visitEnd serializes the structure
 * to the file. visitType must run first because visitProperty, visitEnd and getInterfaceStructure
 * all use the javaInterface and javaFile it sets, and each visitType call replaces them.
 */
package com.zallador.sdo.codegen;

import com.zallador.sdo.impl.AbstractTypeImpl;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 *         Implementation of a Generator that emits Java source code from a
 *         Type Object returned from the SDO Type Helper.
 *         
 */
public class JavaInterfaceGenerator {

	// the destination directory for the Java source code
	private String codeLocation;

	// the name of the package where the generated interface will be put
	private String packageName;

	/**
	 * Interface under construction for the most recent visitType call; it is null until visitType
	 * runs.
	 */
	private InterfaceStructure javaInterface;

	private GeneratorOptions genOptions;

	/**
	 * Target source file chosen by visitType and written by visitEnd.
	 */
	File javaFile;

	Logger logger = null;

	/**
	 * Constructor for the JavaInterfaceGenerator. Pass in the codeLocation which is the destination directory and the package name whose 
	 * '.' delimited value corresponds to the location of the generated interface file.
	 * 
	 * @param codeLocation
	 *            represents the destination directory
	 */
	public JavaInterfaceGenerator(String codeLocation, String packageName, Logger logger, GeneratorOptions genOptions) {
		this.packageName = packageName;
		this.codeLocation = codeLocation;
		this.logger = logger;
		// The options are only passed on to serializeInterface in visitEnd.
		this.genOptions = genOptions;
	}

	/**
	 * Maps wrapper class names to their primitive type names; other names are returned unchanged.
	 * 
	 * @param className
	 * @return String
	 */
	private String canonicalize(String className) {

		// The class name is matched exactly, so "java.lang.Integer" becomes "int" and
		// byte[].class.getName(), which is "[B", becomes "byte[]".
		StringBuffer sb = new StringBuffer();
		if (className.equals("java.lang.Boolean")) {
			sb.append(("boolean"));
		}
		else if (className.equals("java.lang.Byte")) {
			sb.append(("byte"));
		}
		else if (className.equals(byte[].class.getName())) {
			sb.append(("byte[]"));
		}
		else if (className.equals("java.lang.Character")) {
			sb.append(("char"));
		}
		else if (className.equals("java.lang.Double")) {
			sb.append(("double"));
		}
		else if (className.equals("java.lang.Float")) {
			sb.append(("float"));
		}
		else if (className.equals("java.lang.Integer")) {
			sb.append(("int"));
		}
		else if (className.equals("java.lang.Long")) {
			sb.append(("long"));
		}
		else if (className.equals("java.lang.Short")) {
			sb.append(("short"));
		}
		else if (className.equals("java.lang.Short")) {
			sb.append(("short"));
		}
		else if (className.equals("java.lang.Short")) {
			sb.append(("Date"));
		}
		else {
			// Any other name comes back unchanged and fully qualified, so "java.lang.String" stays
			// "java.lang.String".
			return className;
		}

		return sb.toString();

	}

	/**
	 * visitType
	 * 
	 * @param type
	 */
	public void visitType(Type type, List queuedTypes) {

		InterfaceStructure javaInterface = new InterfaceStructure(logger);
		javaInterface.setSdoType(type);
		this.javaInterface = javaInterface;

		String name = type.getName();

		// This overwrites the package given to the constructor, so the file always lands in the
		// package the type's own registry maps its URI to.
		packageName = ((AbstractTypeImpl)type).getTypeRegistry().getPackageName(type.getURI());

		// The first letter is upper-cased, so "purchaseOrder" becomes "PurchaseOrder"; the type
		// name must not be empty.
		name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// The package folder is joined to codeLocation for this type only, so calling visitType
		// again on one instance does not nest the path.
		String typeLocation = codeLocation + File.separator + packageName.replace('.', File.separatorChar) + File.separator;
		
		// Creates any missing package folders; for codeLocation "gen" and package "a.b" the folder
		// is gen/a/b/.
		new File(typeLocation).mkdirs();
		javaFile = new File(typeLocation + name + ".java");

		javaInterface.setPackageName(packageName);

		List baseTypes = type.getBaseTypes();
		javaInterface.setInterfaceName(name);

		// A type with no base types extends DataObject directly.
		if (baseTypes.size() == 0) {
			javaInterface.addExtendedInterface("commonj.sdo.DataObject");
		}

		for (int i = 0; i < baseTypes.size(); i++) {

			Type baseType = (Type) baseTypes.get(i);

			String baseTypeName = baseType.getName();

			// Non-data base types are queued for generation and imported; the shared list keeps
			// each one from being queued twice, and every interface that extends it imports it.
			if (!(baseType.isDataType())) {

				if (!queuedTypes.contains(baseType))
					queuedTypes.add(baseType);
				// The package is looked up through the registry of the visited type, not the base
				// type's own registry.
				String baseTypePackageName = ((AbstractTypeImpl)type).getTypeRegistry().getPackageName(baseType.getURI());

				javaInterface.addImport(baseTypePackageName + "."
						+ Character.toUpperCase(baseTypeName.charAt(0))
						+ baseTypeName.substring(1));

			}

			// A data base type adds DataObject as the supertype instead of a named interface.
			if (!baseType.isDataType()) {
				baseTypeName = Character.toUpperCase(baseTypeName.charAt(0))
						+ baseTypeName.substring(1);
				javaInterface.addExtendedInterface(baseTypeName);
			} else
				javaInterface.addExtendedInterface("commonj.sdo.DataObject");

		}

	}

	/**
	 * visitProperty
	 * 
	 * @param property
	 */
	public void visitProperty(Property property) {
		
		// A single-valued property gets get/set followed by isSet/unset. A many-valued one gets
		// list get/set, then create if its type is not a data type, then isSet/unset.
		if (!property.isMany()) {
			addGetSetMethods(javaInterface, property);
			addSetUnsetMethods(javaInterface, property);
			} 
		else {
			addGetSetListMethods(javaInterface, property);
			if (!property.getType().isDataType())
				addCreateMethod(javaInterface, property);	
			addSetUnsetMethods(javaInterface, property);
			}
			
		// A single-valued non-data property also gets a create method, added after isSet/unset.
		if(!property.isMany()&&!property.getType().isDataType()){
		addCreateMethod(javaInterface, property);
		}
		
	}

	private void addCreateMethod(InterfaceStructure javaInterface, Property property) {
		String name = property.getName();
		String propertyName = Character.toUpperCase(name.charAt(0))
				+ name.substring(1);

		MethodStructure createMethod = javaInterface.createMethod();
		createMethod.setSdoProperty(property);

		// For property "items" of type "item", this produces "Item createItems()".
		String returnType = Character.toUpperCase(property.getType().getName()
				.charAt(0))
				+ property.getType().getName().substring(1);

		createMethod.setReturnType(returnType);

		// propertyName is already capitalised, so capitalising it again here changes nothing.
		String methodName = "create" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		createMethod.setMethodName(methodName);

	}

	private void addSetUnsetMethods(InterfaceStructure javaInterface,
			Property property) {
		
		String name = property.getName();
		String propertyName = Character.toUpperCase(name.charAt(0))
				+ name.substring(1);

		// For property "price", this gives "boolean isSetPrice()" and "void unsetPrice()", neither
		// taking a parameter.
		MethodStructure isSetMethod = javaInterface.createMethod();
		isSetMethod.setSdoProperty(property);
		isSetMethod.setReturnType("boolean");

		String methodName = "isSet" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		isSetMethod.setMethodName(methodName);

		
		MethodStructure unsetMethod = javaInterface.createMethod();
		unsetMethod.setSdoProperty(property);
		unsetMethod.setReturnType("void");

		methodName = "unset" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);		
		unsetMethod.setMethodName(methodName);
	}

	private void addGetSetMethods(InterfaceStructure javaInterface,	Property property) {

		String name = property.getName();
		
		String propertyName = Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		
		Class instanceClass = property.getType().getInstanceClass();

		String javaType = null;
		
		if (instanceClass != null) {
			
			// When the type has no instance class, javaType stays null; the getter then uses the
			// "get" prefix and has a null return type.
			javaType = canonicalize(instanceClass.getName());
			
			// A DataObject instance class is replaced by the capitalised type name, so the method
			// refers to the generated interface for that type.
			if (javaType.equals("com.zallador.sdo.impl.DataObjectImpl") || javaType.equals("commonj.sdo.DataObject")) {
				javaType=property.getType().getName();
					javaType = Character.toUpperCase(javaType.charAt(0))+ javaType.substring(1);
			}
		}

		// A Boolean instance class canonicalizes to "boolean", so property "active" gets "
		// isActive". Any other type, e.g. Integer mapped to "int", gets " getActive".
		String methodName = "boolean".equals(javaType) ? " is" : " get";

		MethodStructure getMethod = javaInterface.createMethod();
		getMethod.setSdoProperty(property);

		methodName = methodName + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
				
		getMethod.setMethodName(methodName);
		getMethod.setReturnType(javaType);

		// A read-only property gets only the getter. A writable one also gets a setter whose
		// parameter type is the getter's return type.
		if (!property.isReadOnly()) {
			MethodStructure setMethod = javaInterface.createMethod();
			setMethod.setSdoProperty(property);
			
			String setMethodName = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);			
			
			setMethod.setMethodName(setMethodName);
			setMethod.setReturnType("void");
			setMethod.setParamType(javaType);
		}

	}
	
	private void addGetSetListMethods(InterfaceStructure javaInterface, Property property) {

		String name = property.getName();
		String propertyName = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Class instanceClass = property.getType().getInstanceClass();

		String javaType = null;
		
		if (instanceClass != null) {
			javaType = canonicalize(instanceClass.getName());
			if (javaType.equals("com.zallador.sdo.impl.DataObjectImpl") || javaType.equals("commonj.sdo.DataObject")) {
				javaType=property.getType().getName();
				javaType = Character.toUpperCase(javaType.charAt(0)) + javaType.substring(1);					
				
			}
		}

		MethodStructure getListMethod = javaInterface.createMethod();
		getListMethod.setSdoProperty(property);
		// For property "items", this gives "java.util.List getItems()". A writable property also
		// gets "void setItems(java.util.List)".
		getListMethod.setReturnType("java.util.List");

			
			String methodName = "get" + propertyName;
			getListMethod.setMethodName(methodName);
			
			// a read-only list gets no setter, like a read-only single value
			if (!property.isReadOnly()) {
			MethodStructure setListMethod = javaInterface.createMethod();
			setListMethod.setSdoProperty(property);
			setListMethod.setReturnType("void");
			setListMethod.setParamType("java.util.List");
			String setMethodName = "set" + propertyName;
			setListMethod.setMethodName(setMethodName);
			}
		
	}

	/**
	 * visitEnd
	 */
	public void visitEnd(String notRegenerateURI) {

		try {
			// The IOException is wrapped in a RuntimeException, so callers need not declare it.
			javaInterface.serializeInterface(javaFile,	genOptions,notRegenerateURI);
		} catch (IOException e) {

			throw new RuntimeException(e);
		}

	}

	public InterfaceStructure getInterfaceStructure() {

		return javaInterface;

	}

}
