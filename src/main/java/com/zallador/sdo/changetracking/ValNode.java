package com.zallador.sdo.changetracking;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

/**
 * This is a class that represents the leaves of the change tree.
 * This is used to indicate that this leaf was changed.
 */
public class ValNode extends AbstractNode {

    /**
     * Creates a new instance
     */
    public ValNode(Object value, AbstractNode parent) {
        value_ = value;
        parent_ = parent;
    }

    /**
     * Returns the parent node
     */
    public AbstractNode getParent() {
        return parent_;
    }

	/**
	 * Returns the property of the parent node
	 *
	 */
	public Property getProperty() {
		return getParent().getProperty();
	}
	
	/**
	 * Returns the DataObject of the parent node
	 *
	 */
	public DataObject getDataObject() {
		return getParent().getDataObject();
	}
	
	/**
	 * Returns the value of this node
	 */
	public Object getValue() {
		return value_;
	}	
	
	/**
	 * Returns the type of the property of this node
	 */
	public Type getType() {
		return getProperty().getType();
	}

	/**
	 * Propagates the changed flag to the parent node
	 * since the parent needs to know that it contains a modified Datraobject
	 */
	public void setChanged(boolean changed) {
		// A ValNode keeps no changed flag of its own; the call only reaches its ancestors.
		getParent().setChanged(changed);
	}
	
	/**
	 * This method will throw an exception since we don't allow ValNodes to have child nodes
	 */
	public void addChild(AbstractNode childNode) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A ValNode never represents a Property node
	 */
	public AbstractNode findNode(Property prop) {
		// A Val Node does not have any child nodes
		return null;
	}
	
	/**
	 * A ValNode never contains a DataObject node
	 */
	public AbstractNode findNode(DataObject dataObject) {
		// A Val Node does not have any child nodes
		return null;
	}
	
	/**
	 * Finds a node for the corresponding value
	 */
	public AbstractNode findNodeForValue(Object value) {
		// The ValNode represents a value:
		if (value == getValue()) {
			// Identity is tried first so the same instance matches even when equals is not
			// overridden.
			return this;
		}
		// then we also compare the object values in case we deal with copies of the same object
		if (value == null || getValue() == null) {
			// one of them is null, so we consider that they are not equal
			return null;				
		}
		// Equal copies also match, e.g. two distinct Integer objects holding 5; if either side is
		// null the test above already returned null.
		if (value.equals(getValue())) {
			return this;
		}		
		return null;		
	}
	/**
	 * This method will throw an exception since we don't allow changes on ValNodes
	 */
	public void addChange(DataObject dataObject, Property prop, Object oldVal, Object newVal) {
		// Leaves hold one value and take no changes, matching addChild, which also throws.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the property that contains the current node 
	 *
	 */
	public Property getContainingProperty() {
		return getParent().getProperty();
	}
	
	/**
	 * Returns the DataObject that contains the current node  
	 *
	 */
	public DataObject getContainingDataObject() {
		return getParent().getDataObject();
	}
	
	/**
	 * If this path points to a ValNode node we return its value
	 */
	public Object getContainedValue() {
		return value_;
	}
}
