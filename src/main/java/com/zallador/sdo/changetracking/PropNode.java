package com.zallador.sdo.changetracking;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Vector;

/**
 * This is an implementation of a node for a Property in a DataObject.
 *
 */
public class PropNode extends AbstractNode {

    /**
     * Creates a new instance
     */
    public PropNode(Property prop, AbstractNode parent) {
        property_ = prop;
        parent_ = parent;
    }

    /**
     * Returns the parent node
     */
    public AbstractNode getParent() {
        return parent_;
    }

	/**
	 * Returns the property for this property node
	 *
	 */
	public Property getProperty() {
		return property_;
	}
	
	/**
	 * Returns the DataObject of the parent node
	 *
	 */
	public DataObject getDataObject() {
		return getParent().getDataObject();
	}
	
	/**
	 * The value for a PropNode is not defined
	 */
	public Object getValue() {
		throw new UnsupportedOperationException();
	}	
	
	/**
	 * Returns the type for a Property node
	 */
	public Type getType() {
		return getProperty().getType();
	}

	/**
	 * This sets the changed_ flag in the current node
	 * It also needs to set it on its parent since the parent needs to know that it contains a modified Datraobject
	 */
	public void setChanged(boolean changed) {
		// The parent is flagged before this node, so every ancestor up to the root learns that
		// something below it changed; passing false clears the ancestors too.
		getParent().setChanged(changed);
		changed_ = changed;
	}
	
	/**
	 * If this Node represents the Property we search for then this node is returned
	 */
	public AbstractNode findNode(Property prop) {
		// Properties are matched by identity, not equals, so only the same Property instance finds
		// this node.
		if (prop == getProperty()) {
			return this;
		} 
		return null;
	}
	
	/**
	 * Searches for the given DataObject in the children nodes of this node
	 */
	public AbstractNode findNode(DataObject dataObject) {
		// Current children are searched before the changed values, so a DataObject present in both
		// resolves to the child node.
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
				// Only newValue_ is searched; the old value of a change is never reached from
				// here.
				AbstractNode foundNode = chInfo.newValue_.findNode(dataObject);
				if (foundNode != null) {
					return foundNode;
				}
			}
		}	
		return null;
	}
	
	/**
	 * Finds a node for the corresponding value
	 */
	public AbstractNode findNodeForValue(Object value) {
		for (int i = 0 ; i < childs_.size(); i++) {
			AbstractNode foundNode = ((AbstractNode)childs_.get(i)).findNodeForValue(value);
			if (foundNode != null) {
				return foundNode;
			}
		}
		for (int i = 0 ; i < changes_.size(); i++) {
			ChangeInformation chInfo = (ChangeInformation)changes_.get(i);
			// Deletions hold no new node to search.
			if (chInfo.newValue_ != null) {
				AbstractNode foundNode = chInfo.newValue_.findNodeForValue(value);
				if (foundNode != null) {
					return foundNode;
				}
			}
		}
		return null;		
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
	 * If this path points to a Property node we return its value
	 */
	public Object getContainedValue() {
		// A many-valued property always yields a Vector, empty when there are no children; a
		// single-valued one yields the first child's value or null.
		if (getProperty().isMany()) {
            // If we have a many-valued property the return a Vector with the value(s)
            Vector res = new Vector(childs_.size());
            for (int i = 0; i < childs_.size(); i++) {
                AbstractNode children = ((AbstractNode)childs_.get(i));
                res.add(children.getContainedValue());
            }
            return res;
		} else {
            // otherwise we return the first value
            if (childs_.size() > 0) {
                AbstractNode children = ((AbstractNode)childs_.get(0));
                return children.getContainedValue();
            }
        }
        return null;
	}
}
