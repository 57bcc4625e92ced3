/*
 * Looks up and defines SDO types in a TypeRegistry. Both constructors make sure the registry
 * already holds the built-in SDO types, generating them with SDOTypeGenerator if needed, before
 * any lookup runs. getType(Class) resolves a mapped Java class by name in the "commonj.sdo"
 * namespace; for an interface, it builds an instance of the generated implementation class and
 * reads that instance's type. define turns a DataObject with "name", "uri", flag, "baseType" and
 * "property" entries into an AbstractTypeImpl with a map of PropertyImpl, then registers it. Open
 * content properties live on a per-namespace "DocumentRoot" type that defineOpenContentProperty
 * creates on first use and getOpenContentProperty reads.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.codegen.GeneratorMappingUtil;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.registry.TypeRegistryModifier;
import com.zallador.sdo.impl.util.SDOTypeGenerator;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeHelperImpl implements TypeHelper{

	/**
	 * Target of every lookup and definition; the code casts it to TypeRegistryImpl and
	 * TypeRegistryModifier, so the registry must implement both.
	 */
	private TypeRegistry registry;

	/**
	 * Creates a type helper backed by the default type registry.
	 */
	public TypeHelperImpl(){
		// The default registry is one static instance, so the check below defines the built-in SDO
		// types only once, not once for each new helper.
		registry = TypeRegistryHelper.getDefaultTypeRegistry();
		if(!((TypeRegistryImpl)registry).isSDOTypeDefined()){
			SDOTypeGenerator generator=new SDOTypeGenerator(registry);
			generator.defineSDOTypes();
		}
	}


	/**
	 * A caller-supplied registry gets the same check; it must be a TypeRegistryImpl or the cast
	 * below throws ClassCastException.
	 */
	public TypeHelperImpl(TypeRegistry registry){
		this.registry = registry;
		if(!((TypeRegistryImpl)registry).isSDOTypeDefined()){
			SDOTypeGenerator generator=new SDOTypeGenerator(registry);
			generator.defineSDOTypes();
		}
	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#getType(String, String)
	 */
	public Type getType(String uri, String typeName) {
		return registry.getType(uri,typeName);

	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#getType(Class) 
	 */
	public Type getType(Class interfaceClass) {
		String impltype;
        // Mapped Java classes resolve by type name in the "commonj.sdo" namespace, with no class
        // loading.
        if(GeneratorMappingUtil.javaToSdoMappings.containsKey(interfaceClass)){
        	impltype = (String)GeneratorMappingUtil.javaToSdoMappings.get(interfaceClass);
        	return registry.getType("commonj.sdo",impltype);
        }else if (interfaceClass.isInterface()){

    		// For an interface named a.b.Order, interfaceName is "Order", className "OrderImpl"
    		// and packageName "a.b.impl", so "a.b.impl.OrderImpl" is loaded.
    		String interfaceName = interfaceClass.getName().substring(interfaceClass.getName().lastIndexOf(".") + 1);

    		// generated implementations live in the ".impl" sub-package as <Interface>Impl
    		String className = interfaceName + "Impl";
    		String packageName = interfaceClass.getName().substring(0, interfaceClass.getName().lastIndexOf(".")) + ".impl";

    		Class clazz = null;
    		Type type = null;
    		try{
    			// The registry's instance loader takes precedence when set; otherwise
    			// Class.forName uses the loader of this class.
    			if(registry.getInstanceLoader()!=null){
    				clazz = registry.getInstanceLoader().loadClass(packageName + "." + className);
    			}else{
    				clazz = Class.forName(packageName + "." + className);
    			}

	    		if(clazz == null){
	    			return null;
	    		}else{
        			// The generated class needs a public constructor taking a TypeRegistry; the
        			// instance exists only to read its Type, whose instanceClass is then set to
        			// the interface.
        			Class[] parameters = new Class[] {TypeRegistry.class};
        			Constructor con = clazz.getConstructor(parameters);
        			Object[] arguments = new Object[] {registry};
        			DataObject instance = (DataObject)con.newInstance(arguments);
	    			type = instance.getType();
	    			((AbstractTypeImpl)type).instanceClass = interfaceClass;
	    		}
			}catch(Exception e){
				// Any failure, such as a missing class or constructor or a failed cast, is printed
				// and reported as a null result rather than thrown.
				e.printStackTrace();
				return null;
			}

			return type;
		}else{
			// A class that is neither mapped nor an interface gets an unchecked exception.
			throw new RuntimeException("Class should be interface class");
		}
	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#define(DataObject)
	 */
	public Type define(DataObject type) {
		// A missing "name" or "uri" entry leaves the value null.
		String name = null;
		String URI = null;
		if(type.get("name") != null){
			name = (String)type.get("name");
		}
		
		if(type.get("uri") != null){
			URI = (String)type.get("uri");
		}
		

		//boolean flags
		boolean isDataType = (type.get("dataType") == null)?false:type.getBoolean("dataType");
		// Each absent flag defaults to false; getBoolean is called only when the entry is present.
		boolean isOpen = (type.get("open") == null)?false:type.getBoolean("open");
		boolean isSequenced = (type.get("sequenced") == null)?false:type.getBoolean("sequenced");
		boolean isAbstract = (type.get("abstract") == null)?false:type.getBoolean("abstract");

		// An absent "baseType" becomes an empty list.
		List baseTypes = (type.get("baseType") == null)?new ArrayList():(List)type.get("baseType");

		// The type is built before its properties because each property takes it as its containing
		// type.
		AbstractTypeImpl newSDOType = new AbstractTypeImpl(name,URI,null,baseTypes,isAbstract,isOpen,isSequenced,isDataType,null,registry);
		// Properties are keyed by name in a LinkedHashMap, which keeps their declaration order.
		Map properties = (type.get("property") == null)?new LinkedHashMap():createListOfPropertyImpl((List)type.get("property"),newSDOType);
		newSDOType.setProperties(properties);
		((TypeRegistryModifier)registry).addType(newSDOType);
		// The type is added to the registry before it is returned, so a later getType(uri, name)
		// finds it.
		return newSDOType;
	}

	private Map createListOfPropertyImpl(List propertyDataObjects, Type containingTypeOfProperty){
		Map properties = new LinkedHashMap();

		// A null list gives an empty map.
		if(propertyDataObjects!=null){
			for(int i =0;i<propertyDataObjects.size();i++){
				DataObject propertyDataObject = (DataObject)propertyDataObjects.get(i);
				String name = null;
				Type type = null;
				boolean isMany = false;
				boolean isContainment = false;
				Object defaultValue = null;
				boolean isReadOnly = false;
				Type containingType = containingTypeOfProperty;
				boolean qualified = false;
				boolean isAttribute = false;

				if(propertyDataObject.get("name") != null){
					name = propertyDataObject.getString("name");
				}

				if(propertyDataObject.get("type") != null){
					type = (Type)propertyDataObject.get("type");
				}

				isMany = (propertyDataObject.get("many") == null)?false:propertyDataObject.getBoolean("many");
				// Containment depends only on the property type: non-data types are contained,
				// data types are not, and no type means false.
				isContainment = (type == null)?false:!type.isDataType();
				defaultValue = propertyDataObject.get("default");
				isReadOnly = (propertyDataObject.get("readonly") == null)?false:propertyDataObject.getBoolean("readonly");

				// "qualified" is read from the nested "xsdmetadata" DataObject when present.
				qualified = (propertyDataObject.get("xsdmetadata") == null)?false:((DataObject)propertyDataObject.get("xsdmetadata")).getBoolean("qualified");

				// Prefix and namespace come from the containing type, which must be an
				// AbstractTypeImpl.
				String defaultPrefix = ((AbstractTypeImpl)containingType).getDefaultPrefix();
				String propertyTargetNamespace = ((AbstractTypeImpl)containingType).getURI();
				PropertyImpl newSDOProperty = new PropertyImpl(name,type,type,propertyTargetNamespace,defaultPrefix,qualified,isAttribute,false);

				newSDOProperty.setMany(isMany);
				newSDOProperty.setContainment(isContainment);
				newSDOProperty.setDefault(defaultValue);
				newSDOProperty.setReadOnly(isReadOnly);
				newSDOProperty.setContainingType(containingType);

				// When two properties share a name, the later one replaces the earlier value but
				// keeps the earlier position.
				properties.put(newSDOProperty.getName(),newSDOProperty);
			}
			return properties;
		}else{
			return properties;
		}
	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#define(List)
	 */
	public List define(List types) {
		// Types are defined and returned in list order; if one fails, the types before it stay
		// registered.
		Iterator iterator = types.iterator();
		List definedTypes = new ArrayList();

		while(iterator.hasNext()){
			DataObject typeDataObject = (DataObject)iterator.next();
			Type newType = define(typeDataObject);
			definedTypes.add(newType);
		}

		return definedTypes;
	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#getOpenContentProperty(String,String)
	 */
	public Property getOpenContentProperty(String uri, String propertyName) {
		// Returns null when the namespace has no DocumentRoot type or that type lacks the
		// property.
		Type documentRootType =registry.getType(uri,"DocumentRoot");
		Property property = null;

		if(documentRootType!=null){
			property = documentRootType.getProperty(propertyName);
		}

		return property;
	}

	/**
	 * @see commonj.sdo.helper.TypeHelper#defineOpenContentProperty(String,DataObject)
	 */
	public Property defineOpenContentProperty(String uri, DataObject property) {
		// A type entry is required, since its default prefix is read here; without one this line
		// throws NullPointerException.
		PropertyImpl newProperty = new PropertyImpl(property.getString("name"),(Type)property.get("type"),(Type)property.get("type"),uri,((AbstractTypeImpl)property.get("type")).getDefaultPrefix(),false,false,true);

		boolean isMany = (property.get("many") == null)?false:property.getBoolean("many");
		boolean isContainment = ((Type)property.get("type") == null)?false:!((Type)property.get("type")).isDataType();
		Object defaultValue = property.get("default");
		boolean isReadOnly = (property.get("readonly") == null)?false:property.getBoolean("readonly");
		boolean nullable = (property.get("nullable") == null)?false:property.getBoolean("nullable");
		boolean qualified = (property.get("xsdmetadata") == null)?false:((DataObject)property.get("xsdmetadata")).getBoolean("qualified");

		newProperty.setMany(isMany);
		newProperty.setContainment(isContainment);
		newProperty.setDefault(defaultValue);
		newProperty.setReadOnly(isReadOnly);
		newProperty.setNullable(nullable);
		newProperty.setOpenContent(true);
		newProperty.setQualified(qualified);

		AbstractTypeImpl documentRootType = (AbstractTypeImpl)registry.getType(uri,"DocumentRoot");

		// open content properties are held by the DocumentRoot type of their namespace
		if(documentRootType==null){
			// The first open content property of a namespace creates its DocumentRoot type, using
			// the prefix of the property's type, and registers it.
			documentRootType = new AbstractTypeImpl(registry);
			documentRootType.name = "DocumentRoot";
			documentRootType.defaultPrefix = ((AbstractTypeImpl)property.get("type")).getDefaultPrefix();
			documentRootType.URI = uri;
			documentRootType.properties.put(newProperty.getName(),newProperty);
			// For a case-insensitive registry, the upper-cased name maps to the real name, for
			// example "orderId" under "ORDERID".
			if(registry.isCaseInsensitive())
				documentRootType.uppercaseProperties.put(newProperty.getName().toUpperCase(),newProperty.getName());
			newProperty.setContainingType(documentRootType);
			((TypeRegistryModifier)registry).addType(documentRootType);
		}else{
			// Defining a name that already exists replaces the earlier property on the same
			// DocumentRoot.
			documentRootType.properties.put(newProperty.getName(),newProperty);
			if(registry.isCaseInsensitive())
				documentRootType.uppercaseProperties.put(newProperty.getName().toUpperCase(),newProperty.getName());
			newProperty.setContainingType(documentRootType);
		}

		return newProperty;
	}
}
