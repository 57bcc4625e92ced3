/*
 * Uses reflection to report whether a described method clashes with a method declared on
 * commonj.sdo.DataObject, matching first by name and then by parameter type.
 */
package com.zallador.sdo.codegen;

import java.lang.reflect.Method;

public class Validator{
		
	public static boolean checkMethodDuplication(MethodStructure method){
	
		String methodName = method.getMethodName();
		String paramType = method.getParamType();

		Class   dataObjectClass     = null;
		
		try {
			dataObjectClass = Class.forName("commonj.sdo.DataObject");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		Method []methods            = dataObjectClass.getDeclaredMethods();
	
	  for (int i = 0 ; i < methods.length ; i++){
			Method comp = methods[i];
			
			// The name is trimmed first, so a name such as " getFoo" still matches getFoo.
			if ( comp.getName().equals(methodName.trim())) {
		  	Class []paramTypes = comp.getParameterTypes();

		  	// With no parameter type, only a DataObject method of that name with no parameters
		  	// matches. Otherwise the method matches if any one of its parameters' Class.getName()
		  	// equals paramType, e.g. "int".
		  	if ( paramType == null && paramTypes.length == 0){
			  	return true;
		  	} else if (paramType != null && paramTypes.length != 0){
		  		for ( int j = 0 ; j < paramTypes.length ; j++){
		  			Class inCompParam = paramTypes[j];
		  			if (paramType.equals(inCompParam.getName())){
		  				return true;
		  			}
		  		}	
		  	}
			}
		}
		return false;
	}
}
