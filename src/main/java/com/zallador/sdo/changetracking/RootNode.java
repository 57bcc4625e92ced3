package com.zallador.sdo.changetracking;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

/**
 * This implements the root node of the change tree.
 * 
 *
 */
public class RootNode extends AbstractNode {
	
	public RootNode(DataObject dataObj) {
		dataObject_ = dataObj;
	}
	
	/**
	 * There is no parent node
	 */
	public AbstractNode getParent() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The containment Property 
	 */
	public Property getProperty() {
		// Delegates to the tracked DataObject, so the result is whatever containment property that
		// object reports, null included.
		return dataObject_.getContainmentProperty();
	}

	/**
	 * Returns the containing DataObject for a DataObject node
	 * In case of the root node the containing DataObject is the DataObject for which we track the data 
	 *
	 */
	public DataObject getDataObject() {
		return dataObject_;
	}
	
	/**
	 * The value for a RootNode is not defined
	 */
	public Object getValue() {
		throw new UnsupportedOperationException();
	}	
	
	/**
	 * Returns the type for a root node
	 */
	public Type getType() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * This sets the changed_ flag in the current node
	 * For a root node it does not need to propagate the call to the parent
	 */
	public void setChanged(boolean changed) {
		// The root ends the upward propagation started by PropNode and ValNode; it has no parent
		// to call.
		changed_ = changed;
	}
	
	/**
	 * Searches for the given property in the children nodes of this node
	 */
	public AbstractNode findNode(Property prop) {
		for (int i = 0 ; i < childs_.size(); i++) {
			AbstractNode foundNode = ((AbstractNode)childs_.get(i)).findNode(prop);
			if (foundNode != null) {
				return foundNode;
			}
		}	
		return null;
	}
	
	/**
	 * Searches for the given DataObject in the children nodes of this node
	 */
	public AbstractNode findNode(DataObject dataObject) {
		// The tracked DataObject is matched by identity before any child is searched.
		if (dataObject_ == dataObject) {
			return this;
		} else {
			for (int i = 0 ; i < childs_.size(); i++) {
				AbstractNode foundNode = ((AbstractNode)childs_.get(i)).findNode(dataObject);
				if (foundNode != null) {
					return foundNode;
				}
			}	
			// We also search in changed objects if needed
			for (int i = 0 ; i < changes_.size(); i++) {
				ChangeInformation chInfo = (ChangeInformation)changes_.get(i);
				// We don't consider objects that have been deleted
				if (chInfo.changeType_ != ChangeInformation.TYPE_DELETE) {
					AbstractNode foundNode = chInfo.newValue_.findNode(dataObject);
					if (foundNode != null) {
						return foundNode;
					}
				}
			}	
		}
		return null;
	}	
	
	
	/**
	 * Finds a node for the corresponding value
	 */
	public AbstractNode findNodeForValue(Object value) {
		// Unlike findNode(DataObject), the root's own changes are not searched for values.
		for (int i = 0 ; i < childs_.size(); i++) {
			AbstractNode foundNode = ((AbstractNode)childs_.get(i)).findNodeForValue(value);
			if (foundNode != null) {
				return foundNode;
			}
		}
		return null;		
	}
	
	
	/**
	 * Returns the property that contains the current node 
	 *
	 */
	public Property getContainingProperty() {
		return getProperty();
	}
	
	/**
	 * There is no DataObject that contains the current node 
	 *
	 */
	public DataObject getContainingDataObject() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * If this path points to a RootNode the we return the containing DataObject
	 */
	public Object getContainedValue() {
		return dataObject_;
	}
	
}
