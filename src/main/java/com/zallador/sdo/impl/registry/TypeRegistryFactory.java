/*
 * Hands out one lazily created factory that builds TypeRegistryImpl objects, either under the
 * reserved DEFAULT_REGISTRY name, which makes isDefaultRegistry report true, or under a name the
 * caller gives.
 */
package com.zallador.sdo.impl.registry;

/**
 * This is a factory class to create TypeRegistry.
 */
public class TypeRegistryFactory {
	
	private static TypeRegistryFactory factoryInstance = null;

	private TypeRegistryFactory() {
	
	}

	public static TypeRegistryFactory getInstance(){
		if(	factoryInstance == null){
			factoryInstance = new TypeRegistryFactory();
		}
		return factoryInstance;
	}
	
	
	public TypeRegistry createDefaultTypeRegistry()
	{
		return new TypeRegistryImpl(TypeRegistry.DEFAULT_REGISTRY);
	}
	
	public TypeRegistry createTypeRegistry( String registryName ){
		return new TypeRegistryImpl(registryName);
	}

}
