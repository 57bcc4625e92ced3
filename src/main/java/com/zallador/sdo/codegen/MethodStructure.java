/*
 * Holds one method of a generated interface as four plain bean properties: its name, its return
 * and parameter types as strings, and the SDO Property it belongs to. The setters only store their
 * values; nothing is checked or derived.
 */
package com.zallador.sdo.codegen;

import commonj.sdo.Property;

/**
 * One method of a generated interface: its name, return type, parameter type and SDO property.
 */
public class MethodStructure {

	private String methodName;
	private String returnType;
	private String paramType;
	private Property sdoProperty;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public Property getSdoProperty() {
		return sdoProperty;
	}

	public void setSdoProperty(Property sdoProperty) {
		this.sdoProperty = sdoProperty;
	}
}
