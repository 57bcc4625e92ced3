/*
 * Tree node for one data object, whose children are property nodes. Lookups search depth-first
 * through copied children first, then through nodes held in this node's own change records, so
 * objects added after the snapshot are still found. Its property is the parent property node's,
 * and its container is the parent's data object.
 */
package com.zallador.sdo.changetracking;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

public class DataNode extends AbstractNode {

  public DataNode(DataObject dataObject, AbstractNode parent) {
    dataObject_ = dataObject;
    parent_ = parent;
  }

  public AbstractNode getParent() {
    return parent_;
  }

  /**
   * The parent is the property node holding this object, so its property is the containing one.
   */
  public Property getProperty() {
    return getParent().getProperty();
  }

  public DataObject getDataObject() {
    return dataObject_;
  }

  /**
   * A data node holds no plain value.
   */
  public Object getValue() {
    throw new UnsupportedOperationException();
  }

  public Type getType() {
    return getDataObject().getType();
  }

  public void setChanged(boolean changed) {
    changed_ = changed;
  }

  /**
   * Never matches a property itself; returns whatever the first child in order reports.
   */
  public AbstractNode findNode(Property prop) {

    for (int i = 0; i < childs_.size(); i++) {
      AbstractNode foundNode = ((AbstractNode) childs_.get(i)).findNode(prop);
      if (foundNode != null) {
        return foundNode;
      }
    }
    return null;
  }

  /**
   * Matches itself by identity, then copied children, then nodes from insert or update records
   * here; deletes carry no node and are skipped.
   */
  public AbstractNode findNode(DataObject dataObject) {
    if (dataObject == this.getDataObject()) {
      return this;
    }
    for (int i = 0; i < childs_.size(); i++) {
      AbstractNode foundNode = ((AbstractNode) childs_.get(i)).findNode(dataObject);
      if (foundNode != null) {
        return foundNode;
      }
    }

    // changes at the current level, except deletions
    for (int i = 0; i < changes_.size(); i++) {
      ChangeInformation chInfo = (ChangeInformation)changes_.get(i);
      if (chInfo.changeType_ != ChangeInformation.TYPE_DELETE) {
        AbstractNode foundNode = chInfo.newValue_.findNode(dataObject);
        if(foundNode != null) {
          return foundNode;
        }
      }
    }
    return null;
  }

  /**
   * Unlike findNode(DataObject), only insert records are searched after the children, not updates.
   */
  public AbstractNode findNodeForValue(Object val) {

    for (int i = 0; i < childs_.size(); i++) {
      AbstractNode foundNode = ((AbstractNode) childs_.get(i)).findNodeForValue(val);
      if (foundNode != null) {
        return foundNode;
      }
    }

    for (int i = 0; i < changes_.size(); i++) {
      ChangeInformation chInfo = (ChangeInformation)changes_.get(i);

      // inserted values
      if (chInfo.newValue_ != null && chInfo.changeType_ == ChangeInformation.TYPE_INSERT) {
        AbstractNode foundNode = chInfo.newValue_.findNodeForValue(val);
        if (foundNode != null) {
          return foundNode;
        }
      }
    }
    return null;
  }

  public Property getContainingProperty() {
    return getProperty();
  }

  public DataObject getContainingDataObject() {
    return getParent().getDataObject();
  }

  public Object getContainedValue() {
    return dataObject_;
  }
}
