package com.zallador.sdo.impl.registry;

import commonj.sdo.Type;

import java.util.List;

/**
 * This interface is used to provide access to the various TypeCollection instances in the registry.
 */

public interface TypeRegistry
{
	
	/**
	 * Registry name used as the marker for the default registry. Any TypeRegistryImpl created with
	 * this name reports isDefaultRegistry() as true, whether it came from
	 * createDefaultTypeRegistry or from createTypeRegistry. Registries with other names hand the
	 * SDO and XML Schema namespaces over to the default registry.
	 */
	public static final String DEFAULT_REGISTRY = "#default-registry#";
	/**
	 * Returns the Type associated with namespace and name.
	 * @param namespaceURI may be null to use the default namespace
	 * @param typeName name of the Type.
	 * @return Type
	 */
	public Type getType(String namespaceURI, String typeName);
	
	/**
	 * Returns the Types associated with namespace
	 * @param namespaceURI may be null to use the default namespace
	 * @return TypeCollection
	 */
	public TypeCollection getTypes(String namespaceURI);
	
	/**
	 * returns true if Types are added for the namespace.
	 * @param namespaceURI may be null to use the default namespace
	 * @return boolean
	 */
	public boolean hasTypes(String namespaceURI );
	
	/**
	 * Checks if a type with the given name is registered for the namespace.
	 * @param namespaceURI may be null to use the default namespace
	 * @param typeName name of the Type
	 * @return boolean
	 */
	public boolean hasType(String namespaceURI, String typeName);
	

	/**
	 * Provides access to a list of all namespace URIs of the types registered with the TypeRegistry.
	 * @return List
	 */
	public List getAllNamespaces();

	/**
	 * Removes all the types associated with namespace.
	 * 
	 * @param namespace The namespace for which the types will be removed.
	 */
	public void removeTypes(String namespace);
	
	
	/**
	 * Removes all the types from the registry except the SDO Types .
	 */
	public void removeAllTypes();

	/**
	 * Returns true if the TypeRegistry is a DefaultTypeRegistry for the imlpementation.
	 * @return boolean
	 */
	public boolean isDefaultRegistry(); 
	
	/**
	 * Sets the ClassLoader to use when instantiating DataObjects.
	 *
	 */
	public void setInstanceLoader(ClassLoader classloader);
	
	/**
	 * Returns the ClassLoader to use when instantiating DataObjects.
	 * @return ClassLoader
	 */
	public ClassLoader getInstanceLoader();

	/**
	 * Enables the name lookup to ignore case.
	 * The default for typeRegistry is to be case sensitive.
	 * @param value
	 */
	public void setCaseInsensitive(boolean value);
	/**
	 * Returns true if case insensitivity is set for name lookup
	 * @return boolean
	 */
	public boolean isCaseInsensitive();
	
	/**
	 * 
	 * @return The name of the registry.
	 */
	public String getRegistryName();
	
	/**
	 * TypeRegistryImpl keeps this as a plain flag, false by default, that is stored and returned
	 * unchanged.
	 */
	public boolean isDynamicOnly();
	
	public void setDynamicOnly(boolean value);
	
	/**
	 * Set the package prefix to use when generating package names.
	 * @param prefix
	 */
	public void setPackagePrefix(String prefix);
	
	/**
	 * Return the package prefix used when generating package names.
	 * @return String
	 */
	public String getPackagePrefix();
	
	/**
	 * Return the package name for the specified namespace.
	 * @param namespace
	 * @return String
	 */
	public String getPackageName(String namespace);
}
