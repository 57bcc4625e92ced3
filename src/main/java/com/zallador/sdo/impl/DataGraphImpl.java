/*
 * Keeps a type registry and a single root DataObject, resolving type names through the registry
 * and creating the root at most once.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Type;

public class DataGraphImpl implements DataGraph {

	private DataObject rootDataObject = null;
	private TypeRegistry typeRegistry = null;
	
	private DataGraphImpl() {
		
	}
	
	private DataGraphImpl(TypeRegistry registry) {
		this.typeRegistry = registry;
	}
	
	public DataObject getRootObject() {
		return rootDataObject;
	}

	public ChangeSummary getChangeSummary() {
		throw new UnsupportedOperationException();
	}

	public Type getType( String uri, String typeName ) {
		return typeRegistry.getType( uri, typeName );
	}

	public DataObject createRootObject( String namespaceURI, String typeName ) {
		Type type = typeRegistry.getType( namespaceURI, typeName );
		return createRootObject(type);
	}

	public DataObject createRootObject( Type type ) {
		// A second call throws IllegalStateException even for a different Type, so the root stays
		// fixed for the graph's lifetime.
		if(rootDataObject != null) {
			throw new IllegalStateException();
		} else {
			// Built directly rather than through DataFactoryImpl.create, so the factory's
			// associateChangeSummary step is not applied to this root.
			rootDataObject = new DataObjectImpl(type);
		}
		return rootDataObject;
	}

}
