package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.PropertyItem;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * A step result of a path: the value reached and the PropertyItem (may be null) that holds it.
 */
public class PropertyValueSetting
{
	private PropertyItem propertyItem;
	private Object value;

	public PropertyValueSetting(PropertyItem propertyItem, Object value)
	{
		this.propertyItem = propertyItem;
		this.value = value;
	}

	public PropertyItem getPropertyItem()
	{
		return propertyItem;
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Only the value can change; the PropertyItem is fixed at construction.
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * A many-valued property gives a List; both checks are false for null or a simple value.
	 */
	public boolean isValueList()
	{
		return value instanceof List;
	}

	public boolean isValueDataObject()
	{
		return value instanceof DataObject;
	}
}
