package com.zallador.sdo.impl.registry;

import commonj.sdo.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.schema.Schema;

/**
 * This implementation class provides a collection of types where key is the name of the type.
 * It contains the name of the namespace and default prefix as well.
 */

public class TypeCollectionImpl implements TypeCollection
{
	private Schema schema = null;
	private String namespace = null;
	private String defaultPrefix = null;
	
	/**
	 * Keyed by Type.getName(), so adding a second type with the same name replaces the first one.
	 */
	private HashMap typeMap = new HashMap();
	
	public TypeCollectionImpl()
	{
		
	}
	
	/**
	 * The namespace is the schema's targetNamespace, falling back to getSchemaNamespace. With a
	 * null schema it stays null until setNamespace is called.
	 */
	public TypeCollectionImpl(Schema schema)
	{
		this.schema = schema;
		// getSchemaNamespace returns the namespace of schema if targetnamespace not found	
		if(schema != null)
			namespace = (schema.getTargetNamespace() != null ? schema.getTargetNamespace() : schema.getSchemaNamespace());
	}
	
	/**
	 * Return the Type for the specified Name.
	 * 
	 * @param typeName 
	 * @return Type
	 */
	public Type getType(String typeName) 
	{
		return (Type)typeMap.get(typeName);
	}

	public void addType(Type type) 
	{
		typeMap.put(type.getName(),type);		
	}

	public void addTypes(List types) 
	{
		Iterator itr = types.iterator();
		while(itr.hasNext())
		{
			Type type = (Type) itr.next();
			typeMap.put(type.getName(),type);	
		}	
	}

	public boolean hasType(String typeName)
	{
		return typeMap.containsKey(typeName);
		
	}
	
	/**
	 * Provides access to the naming context of a Type.
	 * @return java.lang.String
	 */
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) 
	{
		this.namespace = namespace;
	}
	
	public Schema getSchema()
	{
		return schema;
	}
		
	public String getDefaultPrefix() 
	{
		return defaultPrefix;	
	}
	
	/**
	 * The prefix can be set only once. Setting the same value again is accepted, and any other
	 * value throws. While it is still null, any value is taken, including null.
	 */
	public void setDefaultPrefix(String defaultprefix) 
	{
		if(this.defaultPrefix != null && !this.defaultPrefix.equals(defaultprefix))
		{
			throw new RuntimeException("The current defaultPrefix "+ this.defaultPrefix + " of types in the TypeCollection cannot be changed to "+ defaultprefix);
		}
		else
		{
			this.defaultPrefix = defaultprefix;
		}
	}

	public Collection getTypes() 
	{
		// This is a read-only view backed by the map, so types added later show up in it.
		return Collections.unmodifiableCollection(typeMap.values());
	}

	
	public void setSchema(Schema schema)
	{
		this.schema = schema;
	}

}
