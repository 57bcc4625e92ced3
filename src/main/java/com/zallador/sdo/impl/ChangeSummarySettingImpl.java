/*
 * Pairs one property with one value as a ChangeSummary.Setting; it counts as set only when both
 * are non-null.
 */
package com.zallador.sdo.impl;

import commonj.sdo.ChangeSummary;
import commonj.sdo.Property;

public class ChangeSummarySettingImpl implements ChangeSummary.Setting {

	private Property prop_ = null;
	
	private Object value_ = null;

	public ChangeSummarySettingImpl(Property prop, Object value) {
		this.prop_ = prop;
		this.value_ = value;
	}

	public Property getProperty() {
		return this.prop_;
	}

	public Object getValue() {
		return this.value_;
	}

	public boolean isSet() {
		if (this.prop_ != null && this.value_ != null) {
			return true;
		}

		return false;
	}

	public boolean equals(Object o) {
		if (o instanceof ChangeSummary.Setting == false) {
			return super.equals(o);
		}

		ChangeSummary.Setting s = (ChangeSummary.Setting)o;
		if (prop_ != null && value_ != null) {
			// Compares by reference, so equal but distinct values or properties do not match; when
			// either field is null, equality falls back to Object identity below.
			if (s.getProperty() == prop_ && s.getValue() == value_) {
				return true;
			} else {
				return false;
			}
		}
		return super.equals(o);
	}

}
