/*
 * Stores the metadata of one SDO property: its name, its type and original type, multiplicity,
 * containment, default value, and XML mapping details such as attribute form, namespace, prefixes,
 * qualification and nillability. The constructor sets only the name, both types, the namespace,
 * the default prefix, qualification, the attribute flag and the load-time flag. The many,
 * containment, read-only, nullable and open-content flags start false, and the containing type and
 * default start null. They keep these values until the protected setters, reachable from this
 * package or subclasses, assign them.
 */
package com.zallador.sdo.impl;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.List;

public class PropertyImpl implements Property {
	
	private String name;

	private Type type;
	
	//To store the actual type of the property
	private Type originalType;

	private boolean isMany;

	private boolean isContainment;
	
	private Type containingType;
	
	/**
	 * Backs both getDefault and getDefaultValue, and only setDefault assigns it, so it stays null
	 * for a property that is never given a default.
	 */
	private Object defaultValue;
	
	private boolean isReadOnly;	
	
	private boolean isAttribute = false;

	private String defaultPrefix;
	
	/**
	 * Set only by the constructor; unlike the two prefix fields it has no setter, so it stays
	 * fixed for the property's lifetime.
	 */
	private String propertyTargetNamespace;

	private String propertyTargetNamespacePrefix;
	
	private boolean qualified = false;

	/**
	 * One flag sits behind both the nillable and the nullable accessor pairs, so setNillable and
	 * setNullable overwrite each other's value.
	 */
	private boolean isNullable = false;
	
	//specifies whether the Property is created dynamically from a XML document
	private boolean isDynamicallyCreatedOnLoad = false;
	
	private boolean isOpenContent = false;
	

	
	/**
	 * The flags not passed here start false, and containingType and defaultValue start null, until
	 * the setters run after construction.
	 */
	protected PropertyImpl(String name, Type type, Type originalType, String namespace, String defaultPrefix, boolean qualified, boolean isAttribute, boolean isDynamicallyCreated) {
		this.name = name;
		this.type = type;
		this.originalType = originalType;
		this.isAttribute = isAttribute;
		this.propertyTargetNamespace = namespace;
		this.defaultPrefix = defaultPrefix;
		this.qualified = qualified;
		this.isDynamicallyCreatedOnLoad = isDynamicallyCreated;
	} 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getName()
	 */
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getType()
	 */
	public Type getType() {
		return type;
	}

	protected void setType(Type type) {
		this.type = type;
	}

	
	/**
	 * Property level elementForm attribute
	 * @return true if the property is qualified
	 */
	public boolean isQualified() {
		return qualified;
	}

	/**
	 * To store property level elementForm attribute
	 * @param qualified true if the property is qualified
	 */
	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	
	/**
	 * Whether the property is nillable
	 * @return true if the property is nillable
	 */
	public boolean isNillable() {
		return isNullable;
	}

	/**
	 * Sets whether the property is nillable
	 * @param nullable true if the property is nillable
	 */
	public void setNillable(boolean nullable) {
		this.isNullable = nullable;
	}

	public Type getOriginalType() {
		return originalType;
	}

	/**
	 * Lets the package change the original type independently of setType, so the two types can
	 * diverge after construction.
	 */
	protected void setOriginalType(Type originalType) {
		this.originalType = originalType;
	}
	
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	public boolean isDynamicallyCreatedOnLoad() {
		return isDynamicallyCreatedOnLoad;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#isMany()
	 */
	public boolean isMany() {
		return isMany;
	}

	protected void setMany(boolean isMany) {
		this.isMany = isMany;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#isContainment()
	 */
	public boolean isContainment() {
		return isContainment;
	}

	protected void setContainment(boolean isContainment) {
		this.isContainment = isContainment;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getContainingType()
	 */
	public Type getContainingType() {
		return containingType;
	}

	protected void setContainingType(Type containingType) {
		this.containingType = containingType;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getDefault()
	 */
	public Object getDefault() {
		return defaultValue;
	}

	protected void setDefault(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#isReadOnly()
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	protected void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getOpposite()
	 */
	public Property getOpposite() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see commonj.sdo.Property#getAliasNames()
	 */
	public List getAliasNames() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public boolean isAttribute() {
		return isAttribute;
	}

	protected void setIsAttribute(boolean isAttribute) {
		this.isAttribute = isAttribute;
	}

	public String getPropertyTargetNamespace() {
		return propertyTargetNamespace;
	}	
		
	public String getDefaultPrefix() {
		return defaultPrefix;
	}
	
	/**
	 * Public, unlike most setters here, so code outside the package can change the prefix after
	 * construction.
	 */
	public void setDefaultPrefix(String prefix) {
		this.defaultPrefix = prefix;
	}
	
	public String getPropertyTargetNamespacePrefix() {
		return propertyTargetNamespacePrefix;
	}

	public void setPropertyTargetNamespacePrefix(String propertyTargetNamespacePrefix) {
		this.propertyTargetNamespacePrefix = propertyTargetNamespacePrefix;
	}

	public boolean isNullable() {
		return isNullable;
	}

	public boolean isOpenContent() {
		return isOpenContent;
	}

	public List getInstanceProperties() {
		throw new UnsupportedOperationException();		
	}

	public Object get(Property property) {
		throw new UnsupportedOperationException();
	}

	protected void setOpenContent(boolean isOpenContent) {
		this.isOpenContent = isOpenContent;
	}

	protected void setNullable(boolean isNullable) {
		this.isNullable = isNullable;
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		// Starts with Object.toString, so the output opens with the class name and identity hash
		// before the field list.
		strBuff.append(super.toString());
		strBuff.append("\n");
		strBuff.append("(name:");
		strBuff.append(name);
		strBuff.append(")");
		strBuff.append("\n");
		strBuff.append("(type:");
		// The type's name is read here, so type must be non-null before toString is called.
		strBuff.append(type.getName());
		strBuff.append(")");
		strBuff.append(",");		
		strBuff.append("(many:");
		strBuff.append(isMany);
		strBuff.append(")");		
		strBuff.append(",");
		strBuff.append("(containment:");
		strBuff.append(isContainment);
		strBuff.append(")");
		strBuff.append(",");
		strBuff.append("(readOnly:");
		strBuff.append(isReadOnly);
		strBuff.append(")");
		// No comma precedes this part. For a single-valued, non-containment, writable property of
		// type int in type Order, the middle line reads
		// (type:int),(many:false),(containment:false),(readOnly:false)(containingType:Order).
		strBuff.append("(containingType:");
		// containingType stays null until setContainingType runs, and its name is read here, so it
		// must be set before toString is called.
		strBuff.append(containingType.getName());
		strBuff.append(")");
		strBuff.append("\n");
		strBuff.append("(default:");
		// StringBuffer appends a null default as the text null.
		strBuff.append(defaultValue);
		strBuff.append(")");
		return strBuff.toString();
	}
}
