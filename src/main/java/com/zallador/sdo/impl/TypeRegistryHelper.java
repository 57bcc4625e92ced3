package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryFactory;

/**
 * This helper class provides factory methods for getting default registry and creating type registry
 */
public class TypeRegistryHelper {
	
	/**
	 * A single default registry is created when the class loads and is shared by every caller.
	 */
	private static final TypeRegistry defaultTypeRegistry = TypeRegistryFactory.getInstance().createDefaultTypeRegistry();
	
	/**
	 * @return default registry
	 */
	public static TypeRegistry getDefaultTypeRegistry(){
		return defaultTypeRegistry;
	}
	
	/**
	 * @param registryName - name of the registry
	 * @return the newly created registry
	 */
	public static TypeRegistry createTypeRegistry(String registryName){
		
		// Reserving this name prevents a second registry from being created under the default
		// registry's name.
		if(registryName == null || registryName.equals(TypeRegistry.DEFAULT_REGISTRY)){
			throw new IllegalArgumentException("registryName is either null or its equal to default registry name #default-registry#");
		}else{
			return TypeRegistryFactory.getInstance().createTypeRegistry(registryName);
		}
	}

}
