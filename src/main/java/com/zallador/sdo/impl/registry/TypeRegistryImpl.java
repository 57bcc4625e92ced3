/*
 * Keeps one TypeCollectionImpl per namespace URI in an insertion-ordered map, with types that have
 * no namespace filed under the NullKey marker. A named registry sends lookups, collection adds and
 * removals for the six SDO and XML Schema namespaces to the shared default registry, so those
 * types live in one place; addType also files them locally. When a namespace is first added, its
 * collection gets a default prefix, and an empty, missing or already used prefix is replaced by a
 * generated "ns" plus counter name. Package names per namespace are cached until the package
 * prefix changes.
 */
package com.zallador.sdo.impl.registry;

import com.zallador.sdo.impl.AbstractTypeImpl;
import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.XSDTypeImpl;
import com.zallador.sdo.impl.util.SDOConfig;
import com.zallador.sdo.impl.util.SDOUtil;

import commonj.sdo.Type;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.xml.schema.Schema;

public class TypeRegistryImpl  implements TypeRegistryModifier
{
	/**
	 * Compared with DEFAULT_REGISTRY by isDefaultRegistry, which decides whether SDO namespaces
	 * are forwarded to the default registry.
	 */
	private String registryName = TypeRegistry.DEFAULT_REGISTRY;
	/**
	 * Maps a namespace URI, or NullKey, to its TypeCollection; insertion order fixes the order
	 * getAllNamespaces reports.
	 */
	private Map registry_cache = new LinkedHashMap();
	/**
	 * Map key used in place of a null namespace URI; isSDOURI never matches it.
	 */
	private final String NullKey = "#NULL#";
	/**
	 * Namespace to package name, filled by getPackageName and cleared by setPackagePrefix.
	 */
	private Map packageNames = new HashMap();
	
	private String generatedPrefix = "ns";
	/**
	 * Only ever grows, so generated numbers are not reused after namespaces are removed.
	 */
	private int currentPrefixNumber = 1;
	private ClassLoader instanceLoader = null;
	private boolean caseInsensitive = false;
	private boolean dynamicOnly = false;
	/**
	 * Taken from SDOConfig when each registry is built; setPackagePrefix may replace it.
	 */
	private String packagePrefix = SDOConfig.getPackagePrefix();
	
	protected TypeRegistryImpl() {
		super();
		this.registryName = DEFAULT_REGISTRY;
	}
	
	protected TypeRegistryImpl( String registryName ){
		super();
		this.registryName = registryName;
	}
	
	public Type getType(String namespaceURI, String typeName)
	{
		// Forwarding needs a non-null URI because isSDOURI calls equals on it; the default
		// registry itself never forwards, which stops the recursion.
		if (namespaceURI != null && isSDOURI(namespaceURI) && !isDefaultRegistry())
		{
			TypeRegistry tmpDefaultRegistry = TypeRegistryHelper.getDefaultTypeRegistry();
			return tmpDefaultRegistry.getType(namespaceURI,typeName);
		}
		TypeCollection typeCollection = null;
		if(namespaceURI==null) 
		{
			namespaceURI = NullKey;
		}
		// An unknown namespace yields null; a known one hands the exact name lookup to its
		// collection.
		Object obj = registry_cache.get(namespaceURI);
		
		if(obj != null)
		{
			typeCollection =(TypeCollection)obj;
			return typeCollection.getType(typeName);
		}
		return null;
	}
	
	public boolean hasType(
		String namespaceURI,
		String typeName)
	{
		if (namespaceURI != null && isSDOURI(namespaceURI) && !isDefaultRegistry())
		{
			TypeRegistry tmpDefaultRegistry = TypeRegistryHelper.getDefaultTypeRegistry();
			((TypeRegistryImpl)tmpDefaultRegistry).hasType(namespaceURI,typeName);
		}
		// getTypes forwards SDO namespaces again, so their answer comes from the default
		// registry's collection.
		if(namespaceURI==null) namespaceURI = NullKey; 
		TypeCollection typeCollection = getTypes(namespaceURI);
		if(typeCollection!=null)
		{
			
			if(typeCollection.hasType(typeName))
			{
				return true;
			}
		}
		return false;
	}
	
	public void addType(Type type)
	{
		addType(type, null);
	}
	
	
	public void addType(Type type, Schema schema)
	{
		//If this is not the default registry and the type belongs to one of the SDO namespaces,
		//the type is also added to the default registry to make sure that the SDO Types are
		//getting initialised from xsd.
		if (type.getURI() != null && isSDOURI(type.getURI()) && !isDefaultRegistry())
		{	
			TypeRegistryImpl tmpDefaultRegistry = (TypeRegistryImpl)TypeRegistryHelper.getDefaultTypeRegistry();
			
			tmpDefaultRegistry.addType(type,schema);
		}
		// A type without a URI goes under NullKey, and such a collection never gets a generated
		// prefix.
		String strTargetNamespace =  type.getURI();
		if(strTargetNamespace == null)
		  strTargetNamespace = NullKey;

		TypeCollectionImpl typeCollection = (TypeCollectionImpl) registry_cache.get(strTargetNamespace);
		
		// Only the first type of a namespace sets its collection's prefix and schema; later types
		// just join it.
		if(typeCollection == null)
		{
			// The cast requires every added type to be an AbstractTypeImpl.
			String tmpPrefix = ((AbstractTypeImpl)type).getDefaultPrefix();
			String strUniquePrefix = null;
			// An empty prefix counts as none, so a prefix is generated for it below.
			if(tmpPrefix != null && tmpPrefix.equals(""))
			{
				strUniquePrefix = null;
			}
			else
			{
				strUniquePrefix = tmpPrefix;
			}


			// Example: a type with prefix "tns" for namespace B, while namespace A already holds
			// "tns", gets ns1 or the next free ns number instead.
			if(!strTargetNamespace.equals(NullKey) && (strUniquePrefix == null || (isPrefixColliding(tmpPrefix,strTargetNamespace))))
			{
				strUniquePrefix = generateUniquePrefix(strTargetNamespace);
			}
			else if(!strTargetNamespace.equals(NullKey) && (isPrefixColliding(((AbstractTypeImpl)type).getDefaultPrefix(),strTargetNamespace)))
			{
				strUniquePrefix = generateUniquePrefix(strTargetNamespace);
			}
			
			//Create a namespace to the type collections map
			TypeCollectionImpl newTypeCollection = new TypeCollectionImpl(schema);
			// The collection's namespace is its key: the type's URI, or NullKey for none.
			newTypeCollection.setNamespace(strTargetNamespace);
			newTypeCollection.addType(type);
			// The collection is new and its prefix still null, so setDefaultPrefix cannot throw
			// here.
			newTypeCollection.setDefaultPrefix(strUniquePrefix);
			
			registry_cache.put(strTargetNamespace,newTypeCollection);
		}
		else
		{
			// Checks the collection's own namespace against its key, rejecting one whose namespace
			// was changed after it was stored.
			if(!typeCollection.getNamespace().equals(strTargetNamespace))
				throw new RuntimeException("TypeRegistry : The targetNamespace of schema is different than the targetNamespace of the type");
			
			//Add type to the collection
			typeCollection.addType(type);
			// A null schema keeps the schema already stored rather than clearing it.
			if( schema != null ) {
				typeCollection.setSchema(schema);
			}
		}

	}
	
	public void addTypes (List types, Schema schema)
	{
		Type type = null;
		if(types != null)
		{
			// Types are added in list order, so prefixes are generated in that order; a null list
			// is ignored.
			for(int i = 0 ; i<types.size();i++)
			{
				type = (Type)types.get(i);
				addType(type,schema);
			}
			
		}
		
		return;
	}
	
	public void addTypes (List types)
	{
		Type type = null;
		if(types != null)
		{
			for(int i = 0 ; i<types.size();i++)
			{
				type = (Type)types.get(i);
				Schema schema = null;
				// Only XSDTypeImpl types bring their own schema; the rest leave their namespace's
				// schema as it is.
				if(types.get(i) instanceof XSDTypeImpl)
				{
					schema = ((XSDTypeImpl)type).getSchema();
				}
				addType(type,schema);
			}
		}
		return;
	}
	
	public TypeCollection getTypes( String namespaceURI)
	{
		if (namespaceURI != null && isSDOURI(namespaceURI) && !isDefaultRegistry())
		{
			TypeRegistryImpl tmpDefaultRegistry = (TypeRegistryImpl)TypeRegistryHelper.getDefaultTypeRegistry();
			return tmpDefaultRegistry.getTypes(namespaceURI);
		}

		
		if(namespaceURI==null) 
		{
			namespaceURI = NullKey;
		}
		// Null for an unknown namespace.
		return (TypeCollection) registry_cache.get(namespaceURI);
	}
	
	
	
	public void addTypes(TypeCollection types)
	{
		// The collection replaces any existing one for its namespace, a null namespace under
		// NullKey. SDO namespaces also put the same instance into the default registry.
		String namespace = ((TypeCollectionImpl)types).getNamespace();
		// NullKey is put in first because isSDOURI calls equals on its argument.
		if (namespace == null) namespace = NullKey;
		if (isSDOURI(namespace) && !isDefaultRegistry())
		{
			((TypeRegistryImpl)TypeRegistryHelper.getDefaultTypeRegistry()).registry_cache.put(namespace, types);
		}
		registry_cache.put(namespace, types);
	}
	
	public boolean hasTypes(String namespaceURI )
	{
		if (namespaceURI != null && isSDOURI(namespaceURI) && !isDefaultRegistry())
		{
			return ((TypeRegistryImpl)TypeRegistryHelper.getDefaultTypeRegistry()).hasTypes(namespaceURI);
		}

		if( namespaceURI == null) namespaceURI = NullKey;
		// A namespace key counts even if its collection holds no types.
		return registry_cache.containsKey(namespaceURI);	
	}
	
	
	public void removeTypes (String namespace)
	{
		// For SDO namespaces the entry goes from both the default registry and this one.
		if (namespace != null && isSDOURI(namespace) && !isDefaultRegistry())
		{
			TypeRegistryImpl defaultRegistry = (TypeRegistryImpl)TypeRegistryHelper.getDefaultTypeRegistry();
			defaultRegistry.registry_cache.remove(namespace);
		}
		if(namespace==null)
		{
			
			namespace = NullKey;
		}
		registry_cache.remove(namespace);
	}
	
	public void removeAllTypes()
	{
		// Non-SDO keys, NullKey included, are removed one at a time, and each pass starts over at
		// the first key; the loop ends once only the six kept namespaces remain.
		Iterator keyItr = registry_cache.keySet().iterator();
		while(keyItr.hasNext())
		{
			Object key = keyItr.next();
			if(key!=null)
			{
				//Only SDO types should not be removed. Rest of all should be removed from the registry
				if(key.equals("http://www.w3.org/2001/XMLSchema") ||
					key.equals("http://www.w3.org/2001/XMLSchema-instance")||
					key.equals("commonj.sdo") ||
					key.equals("commonj.sdo/java") ||
					key.equals("commonj.sdo/xml") ||
					key.equals("com.zallador.sdo"))
				{
					continue;
				}

			}

			// Using the old keyItr after this removal would throw ConcurrentModificationException,
			// hence the fresh iterator.
			registry_cache.remove(key);
			// restart iteration after modifying the map
			keyItr = registry_cache.keySet().iterator();
		}
	}


	/**
	 * Goes through getTypes, so a named registry answers from the default registry.
	 */
	public boolean isSDOTypeDefined() {
		if(getTypes("commonj.sdo")!=null) return true;
		return false;
	}
	
	public List getAllNamespaces() 
	{
		if( registry_cache != null){
			// A fixed-size snapshot of the keys in insertion order; later changes to the registry
			// do not show in it.
			return Arrays.asList(registry_cache.keySet().toArray());
		}
		return null;
	}
	
	public void setInstanceLoader(ClassLoader classloader) {
		instanceLoader = classloader;
	}

	public ClassLoader getInstanceLoader() {
		return instanceLoader;
	}
	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}
	public void setCaseInsensitive(boolean value) {
		caseInsensitive = value;
	}
	
	/**
	 * Compares against every other namespace's stored non-null prefix, so a null newPrefix never
	 * collides.
	 */
	private boolean isPrefixColliding(String newPrefix, String namespaceURI)
	{
		String tmpNamespaceURI ;
		TypeCollection typeCollection = null;
		Iterator itr = registry_cache.keySet().iterator();
		while(itr.hasNext())
		{
			tmpNamespaceURI = itr.next().toString();
			typeCollection = (TypeCollection)registry_cache.get(tmpNamespaceURI);

			//the namespace itself is skipped, so that adding types to the same namespace
			//again does not count as a collision
			if(!tmpNamespaceURI.equals(namespaceURI))
			{
				if(typeCollection.getDefaultPrefix() != null && 
				  (typeCollection.getDefaultPrefix().equals(newPrefix)))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Expects a non-null URI; every caller checks for null or maps it to NullKey first.
	 */
	private boolean isSDOURI(String namespaceURI)
	{
		if( (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) ||
				(namespaceURI.equals("http://www.w3.org/2001/XMLSchema-instance")) ||
				(namespaceURI.equals("commonj.sdo")) ||
				(namespaceURI.equals("commonj.sdo/java")) ||
				(namespaceURI.equals("commonj.sdo/xml")) ||
				(namespaceURI.equals("com.zallador.sdo")) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Decided by name alone, so createTypeRegistry with DEFAULT_REGISTRY also yields a default
	 * registry.
	 */
	public boolean isDefaultRegistry() {
		if(registryName.equals(DEFAULT_REGISTRY)){
			return true;
		}
		return false;
	}
	
	/**
	 * With ns1 and ns2 taken this returns ns3 and leaves the counter at 3; the next call tries
	 * ns3, finds it in use and moves on to ns4.
	 */
	private String generateUniquePrefix(String namespaceURI)
	{
		String strGeneratedPrefix = generatedPrefix + currentPrefixNumber;
		while(isPrefixColliding(strGeneratedPrefix,namespaceURI))
		{
			currentPrefixNumber++;
			strGeneratedPrefix = generatedPrefix + currentPrefixNumber ;
		}
		
	  	return  strGeneratedPrefix;
	}

	
	public  String getGeneratedPrefix()
	{
		return generatedPrefix;
	}
	/**
	 * Affects only prefixes generated later; the counter is not reset, so setting "p" can next
	 * give p4.
	 */
	public void setGeneratedPrefix( String generatedPrefix)
	{
		this.generatedPrefix = generatedPrefix;
	}

	public String getRegistryName() {
		return registryName;
	}
	/**
	 * @return Returns the dynamicOnly.
	 */
	public boolean isDynamicOnly() {
		return dynamicOnly;
	}
	/**
	 * @param value The dynamicOnly to set.
	 */
	public void setDynamicOnly(boolean value) {
		dynamicOnly = value;
	}
	
	public String getPackagePrefix() {
		return packagePrefix;
	}
	public void setPackagePrefix(String prefix) {
		// Cached names were built with the old prefix, so they are dropped when the prefix changes
		// or becomes null; setting the same prefix keeps them.
		if (prefix != null && !prefix.equals(packagePrefix)) {
			packageNames.clear();
		} else if (prefix == null) {
			packageNames.clear();
		}
		packagePrefix = prefix;
		
	}
	public String getPackageName(String namespace) {
		// Computed once per namespace by SDOUtil; a null namespace or a null result is cached like
		// any other.
		if (!packageNames.containsKey(namespace)) {
			packageNames.put(namespace,SDOUtil.getInstance().createPackageName(this,namespace));
		}
		return (String)packageNames.get(namespace);
	}
}
