package com.zallador.sdo.model;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

/**
 * Receives every change of a setting of a data object.
 */
public interface ChangeSummaryListener {

	/**
	 * Called once per changed setting, with the value before and after.
	 */
	public void dataObjectSettingChanged(DataObject dataObject, Property prop, Object oldVal, Object newVal);
}
