/*
 * Base SDO Type implementation that holds a type's name, namespace URI, flags, ordered declared
 * properties and base types. The detailed constructors compute the Java instance class. For a
 * non-data type whose first base is a data type, they also add a synthetic "text" property typed
 * as the commonj.sdo String type. Lookups search the type's own property map, then an
 * uppercase-name index when the registry is case-insensitive, then each base type's declared map.
 * Base types are cast to AbstractTypeImpl, so every base must be one. Alias names, instance
 * properties and get(Property) are unsupported.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "A type has a name, may be abstract, and may be open."
 * 
 */
public class AbstractTypeImpl implements Type 
{	
	// name and URI: points to the namespace name (or null) of the XML schema 
	// for which this data object interface is generated from the model and the 
	// type name from which this data object interface is generated from the model
	String name = null; 
	String URI = null; 

	/**
	 * Declared properties keyed by name; LinkedHashMap keeps declaration order, which
	 * getProperties and getDeclaredProperties return.
	 */
	Map properties = new LinkedHashMap();	
	/**
	 * Maps an uppercased property name to its real key in properties. It is filled only when the
	 * registry is case-insensitive, and setProperties rebuilds it.
	 */
	Map uppercaseProperties = new LinkedHashMap();
	
	// true, if this type is a data type; false otherwise
	boolean isDataType = false;
	boolean isOpen = false;
	boolean isSequenced = false;
	boolean isAbstract = false;
	boolean mixed = false;	
	
	/**
	 * Base types, nearest first. getProperties and getProperty read only each base's own declared
	 * map, so inherited properties are found only if every ancestor is in this list.
	 */
	List baseTypes = new ArrayList();
	// It is associated with this type. It will be null if no Java class is
	// associated with this type or if the associated Java class is not
	// available
	Class instanceClass = null;

	String defaultPrefix = null;
	TypeRegistry typeRegistry;
	
	private AbstractTypeImpl() {
		/* NOP */
	}

	protected AbstractTypeImpl(TypeRegistry registry) {
		this.typeRegistry = registry;
	}

	/**
	 * baseType is required, because it is dereferenced before any null test. Its own base-type
	 * list is appended after it, giving a flattened ancestor chain: with B based on A, a type
	 * built on B gets [B, A].
	 */
	protected AbstractTypeImpl(	String typeName,	String namespaceURI,	String prefix,		Type baseType,		
								boolean isAbstract,	boolean isOpen,			boolean isSequenced, TypeRegistry registry) {		
		
		name = typeName;	
		isDataType = baseType.isDataType();
		
		URI = namespaceURI;
		// An empty prefix is stored as null, so callers only need to test for null.
		defaultPrefix = (prefix!=null) && (prefix.equals("")) ? null : prefix;
		
		this.isAbstract = isAbstract;		
		this.isOpen = isOpen;
		this.isSequenced = isSequenced;
		baseTypes.add(baseType);
		baseTypes.addAll(baseType.getBaseTypes());
				
		
		// A complex type with simple content gets a "text" property to carry that content. It uses
		// the registry parameter because the typeRegistry field is only assigned at the end.
		if ((baseType!=null) && (!isDataType())) {
			if (baseType.isDataType()) {
				Type typeOfTextProperty = registry.getType("commonj.sdo", "String");
				PropertyImpl textProperty  = new PropertyImpl("text", typeOfTextProperty, typeOfTextProperty ,"commonj.sdo", null, false, false, false);
				textProperty.setContainingType(this);
				properties.put(textProperty.getName(), textProperty);
				if (registry.isCaseInsensitive()) {
					uppercaseProperties.put(textProperty.getName().toUpperCase(), textProperty.getName());
				}
			}
		}
		// createInstanceClass reads name, URI, isDataType and baseTypes, so it must run after they
		// are set.
		this.instanceClass = createInstanceClass();
		typeRegistry = registry;
	}
	
	
	protected AbstractTypeImpl(String name,	String URI,	String defaultPrefix, List baseTypes, 
							   boolean isAbstract, boolean isOpen, boolean isSequenced, boolean isDataType, Class instanceClass,
							   TypeRegistry registry) {
		this.name = name;						
		this.isDataType = isDataType;
		this.URI = URI;
		this.defaultPrefix = (defaultPrefix!=null) && (defaultPrefix.equals("")) ? null : defaultPrefix;		
		this.isAbstract = isAbstract;
		this.isOpen = isOpen;
		this.isSequenced = isSequenced;

		if (baseTypes !=null) {
			// The caller's list is kept, not copied, and its first element alone decides whether a
			// text property is added.
			this.baseTypes = baseTypes;
		
			if ((!isDataType()) && (baseTypes.size() > 0) && (((Type)baseTypes.get(0)).isDataType()) ) {				
				Type typeOfTextProperty = registry.getType("commonj.sdo", "String");
				PropertyImpl textProperty  = new PropertyImpl("text", typeOfTextProperty, typeOfTextProperty ,"commonj.sdo", null, false, false, false);
				textProperty.setContainingType(this);
				properties.put(textProperty.getName(), textProperty);
				if (registry.isCaseInsensitive()) {
					uppercaseProperties.put(textProperty.getName().toUpperCase(), textProperty.getName());
				}
			}
		}
		this.instanceClass = createInstanceClass();
		typeRegistry = registry;
	}

	/*
	 * @see commonj.sdo.Type#getName()
	 */
	public String getName() {
		return name;
	}
	
	/*
	 * @see commonj.sdo.Type#getURI()
	 */
	public String getURI() {
		return URI;
	}

	public TypeRegistry getTypeRegistry() {
		return typeRegistry;
	}

	/*
	 * @see commonj.sdo.Type#getProperties()
	 */
	public List getProperties() {   
		// Own properties come first, then each base type's declared properties in baseTypes order.
		// Names are not merged, so a name declared both here and in a base appears twice.
		Type type;
		
		ArrayList allProperties = new ArrayList();
		
		if (getDeclaredProperties() != null) {			
			allProperties.addAll(properties.values());
		}
		
		Iterator itr = baseTypes.iterator();				
		
		while(itr.hasNext()) {			
			type = (Type)itr.next();			
			allProperties.addAll(((AbstractTypeImpl)type).properties.values());
		}
		return allProperties;
	}

	public Map getDeclaredPropertiesMap() {
		return properties;
	}
	
	/*
	 * @see commonj.sdo.Type#getProperty(java.lang.String)
	 */
	public Property getProperty(String propertyName) {
		Type baseType;
		Property property = null;
		
		// The exact name is tried on this type first. For a case-insensitive registry the
		// uppercase index comes next, so "TEXT" maps to the key "text". The index covers only this
		// type's own properties; base types are searched by exact name, and the first one holding
		// the name wins.
		property = (Property)properties.get(propertyName);
		if (property != null) {
			return property;
		}
		
		if (typeRegistry.isCaseInsensitive()) {
			String realPropertyName = (String)uppercaseProperties.get(propertyName.toUpperCase());
			if (realPropertyName != null) {
				property = (Property)properties.get(realPropertyName);			
			}
			if (property != null) { 
				return property;
			}
		}

		for (Iterator iterator = baseTypes.iterator(); iterator.hasNext();) {
			baseType = (Type)iterator.next();
			property = (Property)((AbstractTypeImpl)baseType).getDeclaredPropertiesMap().get(propertyName);
			if (property != null) break;
		}				

		return property;
	}

	public Property getProperty(String propertyName, String propertyNameSpaceURI) {
		Property property = null;
			
		// A null name yields null without any search.
		if (propertyName != null) 
			property = getPropertyFromMap(this,propertyName, propertyNameSpaceURI);
			
		return property;
	}

	/*
	 * @see commonj.sdo.Type#isDataType()
	 */
	public boolean isDataType() {
		return isDataType;
	}

	/*
	 * @see commonj.sdo.Type#isOpen()
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/*
	 * @see commonj.sdo.Type#isSequenced()
	 */
	public boolean isSequenced() {
		return isSequenced;
	}

	/*
	 * @see commonj.sdo.Type#isAbstract()
	 */
	public boolean isAbstract() {
		return isAbstract;
	}

	/*
	 * @see commonj.sdo.Type#getBaseTypes()
	 */
	public List getBaseTypes() {
		return baseTypes;
	}
	
	/***
	 * @see commonj.sdo.Type#getDeclaredProperties()
	 */
	public List getDeclaredProperties() {
		return new ArrayList(properties.values());
	}
	
	/***
	 * @see commonj.sdo.Type#getInstanceClass()
	 */ 
	public Class getInstanceClass() {
		return instanceClass;
	}

	/**
	 * Built-in commonj.sdo types map to fixed Java classes: several date and time types map to
	 * String, Bytes to byte[] and Strings to List, and an unlisted built-in name yields null.
	 * Other data types take the first non-null instance class along baseTypes, so a data type
	 * based on Decimal gets BigDecimal. Other non-data types map to DataObject. Any lookup failure
	 * is rethrown as an unchecked exception.
	 */
	protected Class createInstanceClass() {
		try {
			if ((URI!=null) && (URI.equals("commonj.sdo"))) {				
				if (name.equals("Boolean"))
					return Class.forName("java.lang.Boolean");				
				else if (name.equals("Byte"))
					return Class.forName("java.lang.Byte");
				else if (name.equals("Bytes")) {
					// The array class is taken from an empty array instance rather than looked up
					// by name.
					byte[] data = new byte[0];
					return data.getClass();
				}
				else if (name.equals("Character"))
					return Class.forName("java.lang.Character");
				else if (name.equals("Date"))
					return Class.forName("java.util.Date");
				else if (name.equals("DateTime"))
					return Class.forName("java.lang.String");
				else if (name.equals("Day"))
					return Class.forName("java.lang.String");
				else if (name.equals("Decimal"))
					return  Class.forName("java.math.BigDecimal");
				else if (name.equals("Double"))
					return  Class.forName("java.lang.Double");
				else if (name.equals("Duration"))
					return Class.forName("java.lang.String");
				else if (name.equals("Float"))
					return Class.forName("java.lang.Float");
				else if (name.equals("Int"))
					return Class.forName("java.lang.Integer");
				else if (name.equals("Integer"))
					return Class.forName("java.math.BigInteger");
				else if (name.equals("Long"))
					return Class.forName("java.lang.Long");
				else if (name.equals("Month"))
					return Class.forName("java.lang.String");
				else if (name.equals("MonthDay"))
					return Class.forName("java.lang.String");
				else if (name.equals("Object"))
					return Class.forName("java.lang.Object");
				else if (name.equals("Short"))
					return Class.forName("java.lang.Short");
				else if (name.equals("String"))
					return Class.forName("java.lang.String");
				else if (name.equals("Strings")) 
					return Class.forName("java.util.List");
				else if (name.equals("Time"))
					return Class.forName("java.lang.String");
				else if (name.equals("Year"))
					return Class.forName("java.lang.String");
				else if (name.equals("YearMonth"))
					return Class.forName("java.lang.String");
				else if (name.equals("YearMonthDay"))
					return Class.forName("java.lang.String");	
				else if (name.equals("URI"))
					return Class.forName("java.lang.String");	
				else if (name.equals("DataObject"))
					return Class.forName("commonj.sdo.DataObject");	
				else if (name.equals("Type"))
					return Class.forName("commonj.sdo.Type");							
				return null;
			} else {
				if (isDataType) {
					int i = 0;
					for (i=0; i<baseTypes.size(); i++) {
						Class baseInstanceClass = ((Type)baseTypes.get(i)).getInstanceClass(); 
						if (baseInstanceClass != null) {
							return baseInstanceClass;
						}
					}				
					return null;
				} else {
					return Class.forName("commonj.sdo.DataObject");
				}
			} 			
		} catch (Exception ex) {
			throw new RuntimeException(ex);	
		}
	}
	
	public boolean isInstance(Object object) {
		// null is never an instance, and a type without an instance class accepts any non-null
		// object.
		if (object != null) {
			if (instanceClass != null)
				return instanceClass.isInstance(object);
			else				
				return true;
		} else {
			return false;
		}
	}	
	
	public List getAliasNames() throws UnsupportedOperationException {				
		throw new UnsupportedOperationException();
	}
	
	public List getInstanceProperties() {
		throw new UnsupportedOperationException();
	} 
	
	public Object get(Property property) {
		throw new UnsupportedOperationException();
	} 
	
	public String getDefaultPrefix() { 
		return defaultPrefix;
	}
	
	/**
	 * The given map is used as is, not copied. The uppercase index is rebuilt from its keys, which
	 * needs typeRegistry to be set, and null keys are left out of it.
	 */
	protected void setProperties(Map properties) {
		this.properties = properties;
		
		if (typeRegistry.isCaseInsensitive()) {
			uppercaseProperties.clear();
			for (Iterator iterator = this.properties.keySet().iterator(); iterator.hasNext();) {
				String keyval = (String)iterator.next();
				if (keyval != null) { // ignore special property mapped to key null for now
					uppercaseProperties.put(keyval.toUpperCase(),keyval);
				}
			}
		}
	}	
	
	/**
	 * Unlike getProperty, this searches base types before this type. A hit must also match the
	 * namespace exactly: equals is called on the property's namespace, which therefore must be
	 * non-null, and a null URI argument never matches. The loop always walks this object's
	 * baseTypes; type supplies only the own map, and the one caller passes this.
	 */
	private Property getPropertyFromMap(Type type, String propertyName, String propertyNameSpaceURI) {
		Property property = null;
		Type baseType;
		
		for (Iterator iterator = baseTypes.iterator(); iterator.hasNext();) {
			baseType = (Type)iterator.next();

			property = (Property)((AbstractTypeImpl)baseType).getDeclaredPropertiesMap().get(propertyName);		
			if (property != null) {
				if (property.getName().equals(propertyName) && ((PropertyImpl)property).getPropertyTargetNamespace().equals(propertyNameSpaceURI)) {
					return property;
				}
			}
		}				

		property = (Property)((AbstractTypeImpl)type).properties.get(propertyName);
		
		if (property != null) {
			// A same-named own property in another namespace gives null rather than a fallback.
			if (!((PropertyImpl)property).getPropertyTargetNamespace().equals(propertyNameSpaceURI))
				property = null;
		}
		
		return property;		
	}
	
	/**
	 * Multi-line debug text; the properties part includes inherited ones through getProperties.
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(super.toString());
		strBuff.append("\n");
		strBuff.append("(name:");strBuff.append(name);strBuff.append(")");strBuff.append("\n");
		strBuff.append("(URI:");strBuff.append(URI);strBuff.append(")");strBuff.append("\n");
		strBuff.append("(instanceClass:");strBuff.append(instanceClass);strBuff.append(")");strBuff.append("\n");		
		strBuff.append("(dataType:");strBuff.append(isDataType);strBuff.append(")");strBuff.append(",");
		strBuff.append("(abstract:");strBuff.append(isAbstract);strBuff.append(")");strBuff.append(",");
		strBuff.append("(open:");strBuff.append(isOpen);strBuff.append(")");strBuff.append(",");
		strBuff.append("(sequenced:");strBuff.append(isSequenced);strBuff.append(")");strBuff.append("\n");
		strBuff.append("(properties:");strBuff.append(getProperties());strBuff.append(")");
		return strBuff.toString();
	}	
}
