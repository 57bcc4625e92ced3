package com.zallador.sdo.impl.registry;

import commonj.sdo.Type;

import java.util.List;

import org.exolab.castor.xml.schema.Schema;

/**
 * A TypeRegistry to which types can be added.
 */
public interface TypeRegistryModifier extends TypeRegistry
{
	public void addType(Type type);

	/**
	 * Overload of addType that also takes a Castor Schema for the type.
	 */
	public void addType(Type type, Schema schema);

	public void addTypes(List types);
}
