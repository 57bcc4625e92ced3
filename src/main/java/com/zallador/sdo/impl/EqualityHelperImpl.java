package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.EqualityHelper;

import java.util.Iterator;
import java.util.List;

public class EqualityHelperImpl implements EqualityHelper {

	private static EqualityHelper instance = null;

	private EqualityHelperImpl() {
		;
	}

	/**
	 * Returns an instance of EqualityHelperImpl
	 * 
	 * @return Instance of EqualityHelperImpl
	 */
	public static EqualityHelper getInstance() {
		if (instance == null) {
			instance = new EqualityHelperImpl();
		}
		return instance;
	}

	/**
	 * Tests the equality of two DataObjects, not comparing children in the
	 * containment tree. The DataObjects must have the same class, the same
	 * Type, the same container, the same containment property, the same
	 * instance properties and equal values for their data type properties.
	 * 
	 * @param dataObject1 the first DataObject
	 * @param dataObject2 the second DataObject
	 * 
	 * @return true if the DataObjects are equal else false
	 * @throws UnsupportedOperationException
	 */
	public boolean equalShallow(DataObject dataObject1, DataObject dataObject2)
			throws UnsupportedOperationException {
		return equal(dataObject1, dataObject2, false);
	}

	/**
	 * Tests the equality of two DataObjects, including their children in the
	 * containment tree. The DataObjects must have the same class, the same
	 * containment property, the same instance properties and equal values for
	 * these properties; DataObject values are compared recursively.
	 * 
	 * @param dataObject1 the first DataObject
	 * @param dataObject2 the second DataObject
	 * 
	 * @return true if the DataObjects are equal else false
	 * @throws UnsupportedOperationException
	 */
	public boolean equal(DataObject dataObject1, DataObject dataObject2)
			throws UnsupportedOperationException {
		return equal(dataObject1, dataObject2, true);
	}

	private boolean equal(DataObject dataObject1, DataObject dataObject2,
			boolean deepCheck) {
		// Objects of different classes are never equal, checked before identity.
		if (dataObject1.getClass().equals(dataObject2.getClass()) == false)
			return false;

		if (dataObject1 == dataObject2) {
			return true;
		}

		// Type and container are compared only in the shallow check; the deep check skips them.
		if (deepCheck == false) {
			if (dataObject1.getType() != dataObject2.getType()) {
				return false;
			}

			if (((DataObjectImpl) dataObject1).containerDataObject != ((DataObjectImpl) dataObject2).containerDataObject) {
				return false;
			}
		}

		if (((DataObjectImpl) dataObject1).containmentProperty != ((DataObjectImpl) dataObject2).containmentProperty) {
			return false;
		}

		// Get property lists for both dataobjects.
		List properties1 = dataObject1.getInstanceProperties();
		List properties2 = dataObject2.getInstanceProperties();

		if (properties1.size() != properties2.size()) {
			return false;
		} else {
			// Property sets must match in size and contents; their order does not matter.
			if (properties1.containsAll(properties2) == false
					|| properties2.containsAll(properties1) == false)
				return false;
		}

		Iterator iterator = properties1.iterator();
		while (iterator.hasNext()) {
			Property property = (Property) iterator.next();
			// A property null on both sides is skipped; null on one side only fails below.
			if (dataObject1.get(property) == null
					&& dataObject2.get(property) == null) {
				continue;
			}

			if (((AbstractTypeImpl) property.getType()).isDataType == true) {
				if (((PropertyImpl) property).isMany() == true) {
					// Many-valued data-type lists must have the same size and the first must
					// contain every value of the second; order is ignored.
					if (dataObject1.getList(property).size() != dataObject2.getList(property).size()
							|| dataObject1.getList(property).containsAll(
							dataObject2.getList(property)) == false) {
						return false;
					}
				} else {
					if (dataObject1.get(property) == null || dataObject1.get(property).equals(
							dataObject2.get(property)) == false) {
						return false;
					}
				}
			} else if (deepCheck) {
				Object value1 = dataObject1.get(property);
				Object value2 = dataObject2.get(property);

				if (value1 == null || value2 == null) {
					return false;
				} else {
					if (value1 instanceof DataObject
							&& value2 instanceof DataObject) {
						if (equal((DataObject) value1, (DataObject) value2,
								deepCheck) == false) {
							return false;
						}
					}
					if (value1 instanceof List && value2 instanceof List) {
						if (((List) value1).size() != ((List) value2).size()) {
							return false;
						}

						// Lists containing each other's elements by equals are accepted without an
						// element-wise check.
						if (((List) value1).containsAll((List) value2)) {
							continue;
						}
						if (compareLists((List) value1, (List) value2) == false)
							return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Lists are compared position by position; non-DataObject elements compare by their string
	 * form. Both lists must have the same size.
	 */
	private boolean compareLists(List list1, List list2) {
		for (int i = 0; i < list1.size(); i++) {
			if (list1.get(i) instanceof DataObject
					&& list2.get(i) instanceof DataObject) {
				if (equal((DataObject) list1.get(i), (DataObject) list2.get(i)) == false)
					return false;
			} else {
				if (list1.get(i).toString().equals(list2.get(i).toString()) == false)
					return false;
			}
		}
		return true;
	}

}
