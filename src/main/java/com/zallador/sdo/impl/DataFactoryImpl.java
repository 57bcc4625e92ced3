package com.zallador.sdo.impl;

import com.zallador.sdo.codegen.GeneratorMappingUtil;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.util.SDOTypeGenerator;
import com.zallador.sdo.impl.util.SDOUtil;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;

import java.lang.reflect.Constructor;

public class DataFactoryImpl implements DataFactory {

	/** Registry for Types */
	private TypeRegistry registry;

	public DataFactoryImpl() {
		// Without a registry argument the default registry is used; the built-in SDO types are
		// defined in it once if absent.
		registry = TypeRegistryHelper.getDefaultTypeRegistry();
		if(!((TypeRegistryImpl)registry).isSDOTypeDefined()) {
			SDOTypeGenerator typeGenerator = new SDOTypeGenerator(registry);
			typeGenerator.defineSDOTypes();
		}
	}
	

	public DataFactoryImpl(TypeRegistry registry) {
		this.registry = registry;
		if(!((TypeRegistryImpl)registry).isSDOTypeDefined()) {
			SDOTypeGenerator typeGenerator = new SDOTypeGenerator(registry);
			typeGenerator.defineSDOTypes();
		}
	}

	/**
	 * Create a instance of DataObject of Type with given uri and typeName
	 * 
	 * @param uri URI of the required Type
	 * @param typeName name of the required Type
	 * 
	 * @return instance of the DataObject
	 */
	public DataObject create(String uri, String typeName) {
		Type type = registry.getType(uri, typeName);
		if (type != null) {
			return create(type);
		}
		throw new RuntimeException(
				"DataFactoryImpl.create(String, String) : No type available in the TypeRegistry with given uri : "
						+ uri + " and typeName : " + typeName);
	}

	/**
	 * Create a instance of the class that implements the passed in interface class. 
	 * The constructor of the implementation class taking a TypeRegistry is invoked to create a DataObject instance.
	 * 
	 * @param interfaceClass interface implemented by a DataObject implementation class
	 * 
	 * @return instance of the DataObject, or null if it could not be created
	 */
	public DataObject create(Class interfaceClass) {
		
		// Classes with a known SDO mapping are created as the mapped type in the commonj.sdo
		// namespace.
		if(GeneratorMappingUtil.javaToSdoMappings.containsKey(interfaceClass)) {
			String javaType = (String)GeneratorMappingUtil.javaToSdoMappings.get(interfaceClass);
			return create(registry.getType("commonj.sdo",javaType));
		} else {
			if(!interfaceClass.isInterface()) {
				throw new RuntimeException("Class should be interface class");
			}

			// The implementation is looked up by convention: for a.b.Foo the class
			// a.b.impl.FooImpl is loaded.
			String interfaceName = interfaceClass.getName().substring(interfaceClass.getName().lastIndexOf(".")+1);
			String className = interfaceName+"Impl";
			String packageName = interfaceClass.getName().substring(0,interfaceClass.getName().lastIndexOf("."))+".impl";
			Class clazz = null;
			try {
				// The registry's instance loader takes precedence over the default class loader.
				if(registry.getInstanceLoader() != null) {
					clazz = registry.getInstanceLoader().loadClass(packageName+"."+className);
				} else {
					clazz = Class.forName(packageName+"."+className);
				}
				if( clazz == null ) {
					return null;
				}
				Class[] parameters = {TypeRegistry.class};
				Constructor constructor = clazz.getConstructor(parameters);
				Object[] arguments = new Object[1];
				arguments[0] = registry;
				DataObject dataObject = (DataObject)constructor.newInstance(arguments);
				return dataObject;
			} catch (Exception e) {
				return null;
			}
		}
	}
	
	public void associateChangeSummary(DataObject dataObject) {
		ChangeSummary changeSummary = SDOUtil.getChangeSummaryForRootDataObject(dataObject);
	
		((DataObjectImpl)dataObject).changeSummary_ = changeSummary;
		((DataObjectImpl)dataObject).changeRecorder_ = SDOUtil.createChangeRecorderForChangeSummary(changeSummary);
	}
	
	/**
	 * Create an instance of DataObject for the passed in type. DataObject instance will be created
	 * based on the implementation of the DataObject available in the class loader.
	 *
	 * @param type the Type for which the DataObject need to be created
	 * @see DataObject
	 *
	 * @return instance of the DataObject
	 */
	public DataObject create(Type type) {
		if (type != null) {
			DataObject dataObject = null;
			String packageName = registry.getPackageName(type.getURI());
			// A generated class from the type's package is preferred; the generic DataObjectImpl
			// is used only when none is found.
			dataObject = SDOUtil.createDataObjectFromPackage( registry, packageName, type.getName() );			
			if(dataObject == null) {
				dataObject = new DataObjectImpl(type);
			}
			// Each new object gets the change summary of its root and a matching change recorder.
			associateChangeSummary(dataObject);
			
			return dataObject;
		}
		throw new RuntimeException("DataFactoryImpl.create(Type) : The Type "
				+ "parameter passed to DataFactoryImpl.create() method is null");
	}
}
