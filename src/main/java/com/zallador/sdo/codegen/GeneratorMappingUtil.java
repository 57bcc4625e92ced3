package com.zallador.sdo.codegen;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a Java class to the name that is both a commonj.sdo type and the suffix of a typed
 * accessor of DataObject (get/set + name).
 */
public class GeneratorMappingUtil {

	/**
	 * Keys are wrapper classes, so int.class or boolean.class find no entry; box first.
	 */
	public static final Map javaToSdoMappings = new HashMap();

	static {
		javaToSdoMappings.put(Boolean.class, "Boolean");
		javaToSdoMappings.put(Byte.class, "Byte");
		// Maps to "Bytes", matching getBytes and setBytes.
		javaToSdoMappings.put(byte[].class, "Bytes");
		javaToSdoMappings.put(java.util.Date.class, "Date");
		javaToSdoMappings.put(Double.class, "Double");
		javaToSdoMappings.put(Float.class, "Float");
		javaToSdoMappings.put(Integer.class, "Int");
		javaToSdoMappings.put(Long.class, "Long");
		javaToSdoMappings.put(Short.class, "Short");
		javaToSdoMappings.put(String.class, "String");
	}
}
