/*
 * Base of a tree that mirrors an SDO data graph for change tracking. Data-object, property and
 * value nodes hang under each other through childs_, which holds the copied snapshot. Later edits
 * are kept as ChangeInformation records in changes_. Child slot indexes tie the two together: a
 * delete marks the copied child or earlier inserted node at its slot, and an insert takes the next
 * free slot tracked in lastFreeChildIndex_. Property edits are handed to ChangeTrackingHelper,
 * which also builds XPaths and gathers change lists, and clearChanges starts a fresh round over
 * the current children.
 */
package com.zallador.sdo.changetracking;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.List;
import java.util.Vector;

public abstract class AbstractNode {

  AbstractNode parent_ = null;
  Property property_ = null;
  DataObject dataObject_ = null;
  Object value_ = null;
  /**
   * Read by hasChanges and getChangedDataObjects and written only through setChanged;
   * addChangeInfo raises it for every recorded change.
   */
  boolean changed_ = false;
  public boolean deleted_ = false;
  public boolean created_ = false;
  /**
   * Filled through addChild while the snapshot is copied; nothing here removes entries, so
   * positions stay stable slot numbers that change records refer to.
   */
  Vector childs_ = new Vector();
  /**
   * Records in the order they were added since the last clearChanges; nodes created by inserts or
   * updates exist only inside these records, not in childs_.
   */
  public Vector changes_ = new Vector();
  /**
   * Highest slot in use, -1 for none. Example: three copied children give 2, getLastFreeChildIndex
   * returns 3, an insert takes slot 3 and the counter becomes 3.
   */
  private int lastFreeChildIndex_ = -1;

  public abstract AbstractNode findNode(Property prop);
  public abstract AbstractNode findNode(DataObject dataObject);
  public abstract AbstractNode findNodeForValue(Object val);

  /**
   * Resolves a node to its slot: the newest record whose new node equals it wins, so an inserted
   * or replacing node reports the slot its record names; otherwise its position in childs_, or -1
   * when neither matches.
   */
  public int indexOfNode(AbstractNode node) {
    // search the most recent changes first
    for (int i = changes_.size()-1; i >= 0; i--) {
      ChangeInformation chInfo = (ChangeInformation) changes_.get(i);
      if (chInfo.newValue_ != null && node.equals(chInfo.newValue_)) {
        return chInfo.affectedChild_;
      }
    }

    // find childs
    for (int i = 0; i < childs_.size(); i++) {
      if (node.equals(childs_.get(i))) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Equality depends on the kind of o: a DataNode matches on the same data object, a PropNode on
   * the same property and a ValNode on the same value, each compared with ==; any other argument
   * is unequal.
   */
  public boolean equals(Object o) {
    if (o instanceof DataNode) {

      DataNode dNode = (DataNode) o;
      if (dNode.getDataObject() == this.getDataObject()) {
        return true;
      }
    } else if (o instanceof PropNode) {

      PropNode pNode = (PropNode) o;
      if (pNode.getProperty() == this.getProperty()) {
        return true;
      }
    } else if (o instanceof ValNode) {

      ValNode vNode = (ValNode) o;
      if(vNode.getValue() == this.getValue()) {
        return true;
      }
    }
    return false;
  }

  public abstract AbstractNode getParent();
  public abstract Property getProperty();
  public abstract DataObject getDataObject();
  public abstract Object getValue();
  public abstract Type getType();

  public boolean hasChanges() {
    return changed_;
  }

  public abstract void setChanged(boolean changedFlag);

  // change tracking.
  public void addChange(DataObject dataObject, Property prop, Object oldVal, Object newVal) {
    ChangeTrackingHelper.addChange(this, dataObject, prop, oldVal, newVal);
  }

  public void unsetProperty(DataObject dataObject, Property prop) {
    ChangeTrackingHelper.removeProperty(this, dataObject, prop);
  }

  public java.util.List getChilds() {
    return childs_;
  }

  /**
   * For a delete, an index at or past childs_.size() names a node that lives only in an earlier
   * record, so the first record for that slot with a node has that node flagged deleted; otherwise
   * the copied child is flagged.
   */
  public void addChangeInfo(ChangeInformation chInfo) {
    if(chInfo.changeType_ == ChangeInformation.TYPE_DELETE) {
      // mark childNode as deleted
      if( childs_.size() <= chInfo.affectedChild_) {
        // then mark the change as deleted - which was done by inserting the changed value:
        for (int k = 0; k < changes_.size(); k++) {
          ChangeInformation change = (ChangeInformation) changes_.get(k);
          if (change.newValue_ != null && change.affectedChild_ == chInfo.affectedChild_) {
            change.newValue_.deleted_ = true;
            break;
          }
        }
      } else {
        ((AbstractNode) childs_.get(chInfo.affectedChild_)).deleted_ = true;
      }
      // Only a delete of the last slot frees it for the next insert; other slots stay taken.
      if (chInfo.affectedChild_ == lastFreeChildIndex_) {
        lastFreeChildIndex_--;
      }
    } else if (chInfo.changeType_ == ChangeInformation.TYPE_INSERT) {
      lastFreeChildIndex_++;
      // An insert record must carry its node, since it is flagged as created here.
      chInfo.newValue_.created_ = true;
    }

    changes_.add(chInfo);
    setChanged(true);
  }

  public void addChild(AbstractNode childNode) {
    lastFreeChildIndex_++;
    childs_.add(childNode);
  }

  /**
   * Slot the next insert should use, one past the highest slot in use.
   */
  public int getLastFreeChildIndex() {
    return lastFreeChildIndex_+1;
  }

  public String getXPath() {
    // Only the path string is kept; the namespace prefix map built alongside it is dropped.
    XPathMap xPathM = ChangeTrackingHelper.getXPath(this, null);
    return xPathM.xPath_;
  }

  public List getChangeInformation() {
    return ChangeTrackingHelper.getChangeInfos(this);
  }

  public String toString() {

    String result = "AbstractNode :: ";
    if (dataObject_ != null) {
      result += "**DataObject** ";
    }
    if (property_ != null) {
      result += "!!Property!! " + property_.getName()+ "   ()() " + property_.getType().getName();
    }
    if (value_ != null) {
      result += "++Value++ " + value_;
    }

    // getXPath walks up the parents to a RootNode, so this text needs the node to sit in such a
    // tree.
    result += "   ...   " + getXPath();

    return result;
  }

  /**
   * @return all changed DATAOBJECTS, not the whole changed subtree.
   */
  public java.util.List getChangedDataObjects() {
    // Walks childs_ depth-first only, so nodes that exist just in change records are not visited;
    // a node adds its data object when it is flagged changed and holds one.
    Vector result = new Vector();

    if (changed_ && dataObject_ != null) {
      result.add(getDataObject());
    }

    for (int i = 0; i < childs_.size(); i++) {

      java.util.List childRes = ((AbstractNode)childs_.get(i)).getChangedDataObjects();
      for (int k = 0; k < childRes.size(); k++) {
        result.add(childRes.get(k));
      }
    }
    return result;
  }

  public abstract Property getContainingProperty();
  public abstract DataObject getContainingDataObject();
  public abstract Object getContainedValue();

  /**
   * Resets flags on this whole subtree but keeps the child list; inserted nodes that lived only in
   * changes_ are dropped with it, and the next insert takes the slot after the children.
   */
  public void clearChanges() {
    changes_ = new Vector();
    // Example: four children give 3, so the next insert is placed at slot 4.
    lastFreeChildIndex_ = childs_.size() - 1;
    setChanged(false);
    created_ = false;
    deleted_ = false;

    for (int i = 0; i < childs_.size(); i++) {
      AbstractNode aNode = (AbstractNode) childs_.get(i);
      aNode.setChanged(false);
      aNode.clearChanges();
    }
  }

}
