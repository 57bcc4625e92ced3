/*
 * Relays data-object setting changes to the one ChangeSummaryListener fixed at construction.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.model.ChangeSummaryListener;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

public class ChangeRecorder {
	private ChangeSummaryListener changesListener_;

	public ChangeRecorder(ChangeSummaryListener changesListener) {
		changesListener_ = changesListener;
	}
	
	public void dataObjectSettingChanged(DataObject dataObject, Property prop, Object oldVal, Object newVal) {
		// Any Throwable from the listener, errors included, is printed and swallowed, so a failing
		// listener never stops the change that triggered it.
		try {
			changesListener_.dataObjectSettingChanged(dataObject, prop, oldVal, newVal);
		} catch (Throwable x) {
			x.printStackTrace();
		}
	}
}
