package com.zallador.sdo.impl.registry;

import commonj.sdo.Type;

import java.util.Collection;

/**
 * The types of one namespace in a TypeRegistry, keyed by type name.
 */
public interface TypeCollection
{
	public Type getType(String typeName);

	/**
	 * Whether getType would find typeName in this namespace.
	 */
	public boolean hasType(String typeName);

	public Collection getTypes();

	public String getDefaultPrefix();
}
