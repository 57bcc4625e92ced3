/*
 * Builds and maintains the change-tracking tree. copyTree snapshots a data object into one
 * property node per instance property, value nodes under data-type properties, and data nodes only
 * for objects contained through that very property. addChange and removeProperty locate the
 * affected data and property nodes and turn each old-to-new transition into ChangeInformation
 * records, with addChangeInfoForDeletedUpdatedValue handling one value at a time. getXPath derives
 * a prefixed path by recursing to the root. getChangeInfos replays the records into ChangeElements
 * while skipping deleted subtrees.
 */
package com.zallador.sdo.changetracking;

import com.zallador.sdo.impl.DataObjectImpl;
import com.zallador.sdo.impl.PropertyImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChangeTrackingHelper {

  /**
   * Adds children to parentNode and returns it, so a caller can create a node and fill it in one
   * expression.
   */
  public static AbstractNode copyTree(DataObject dataObject, AbstractNode parentNode) {
    Iterator piter = dataObject.getInstanceProperties().iterator();

    while (piter.hasNext()) {
      Property property = (Property)piter.next();

      AbstractNode propNode = new PropNode(property, parentNode);
      parentNode.addChild(propNode);

      // A many-valued data-type property gets one value node per list element; a single-valued one
      // gets exactly one value node, even when the value is null.
      if (property.getType().isDataType()) {
        if (property.isMany()) {
          java.util.List valueList = (java.util.List)dataObject.get(property);
          for (Iterator valueItr = valueList.iterator(); valueItr.hasNext(); ) {
            Object value = valueItr.next();
            ValNode valNode = new ValNode(value, propNode);
            propNode.addChild(valNode);
          }
        } else {
          ValNode valNode = new ValNode(dataObject.get(property), propNode);
          propNode.addChild(valNode);
        }
      } else {
        Object value = dataObject.get(property);
        // Container and containment property are compared by identity, so objects only referenced
        // through this property get no node.
        if (property.isMany() && value instanceof java.util.List) {
          for (Iterator itr = ((java.util.List) value).iterator(); itr.hasNext(); ) {
            Object objectItem = itr.next();
            if (objectItem instanceof DataObjectImpl
                && ((DataObjectImpl) objectItem).getContainer() == dataObject
                && ((DataObjectImpl) objectItem).getContainmentProperty() == property) {

              AbstractNode dataNode = new DataNode((DataObjectImpl) objectItem, propNode);
              dataNode = copyTree((DataObjectImpl) objectItem, dataNode);
              propNode.addChild(dataNode);
            }
          }
        } else if (value instanceof DataObjectImpl
                   && ((DataObjectImpl) value).getContainer() == dataObject
                   && ((DataObjectImpl) value).getContainmentProperty() == property) {

          AbstractNode dataNode = new DataNode((DataObjectImpl) value, propNode);
          dataNode = copyTree((DataObjectImpl) value, dataNode);
          propNode.addChild(dataNode);
        }
      }
    }
    return parentNode;
  }

  /**
   * Records a delete on the data node at the slot indexOfNode gives for the property node; an
   * untracked property records nothing, while an untracked data object throws.
   */
  public static void removeProperty(AbstractNode workNode, DataObject dataObject, Property prop) {
    AbstractNode dataNode = workNode.findNode(dataObject);
    if (dataNode == null) {
      throw new RuntimeException("removing property for unknown dataNode");
    }

    AbstractNode propNode = dataNode.findNode(prop);
    if (propNode != null) {
      int changeIndex = dataNode.indexOfNode(propNode);
      ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_DELETE, propNode, null, changeIndex);
      dataNode.addChangeInfo(changeInfo);
    }
  }

  /**
   * Entry point for each property set: a property without a node is recorded as a whole new
   * insert; otherwise oldVal and newVal are compared and deletes, inserts or updates are recorded
   * under the property node.
   */
  public static void addChange(AbstractNode workNode, DataObject dataObject, Property prop, Object oldVal, Object newVal) {

    AbstractNode dataNode = workNode.findNode(dataObject);
    if (dataNode == null) {
      throw new RuntimeException("adding changes for non existing dataObject");
    }

    AbstractNode propNode = dataNode.findNode(prop);
    if (propNode == null) {
      // Property der Instanz wurde förmlich DADURCH hinzugefügt, dass es gesetzt wurde
      propNode = new PropNode(prop, dataNode);

      // The new property node takes the data node's next free slot, e.g. slot 3 after three copied
      // properties; its values then become plain children, since the whole node is already
      // recorded as new.
      int affectedChildInd = dataNode.getLastFreeChildIndex();
      ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_INSERT, null, propNode, affectedChildInd);
      dataNode.addChangeInfo(changeInfo);

      if (prop.isMany()) {
        // A many-valued property expects newVal to be a List here.
        java.util.List vals = (java.util.List) newVal;
        for (int i =0; i< vals.size(); i++) {
          Object val =vals.get(i);
          if (val instanceof DataObject) {
            DataNode dNode = new DataNode((DataObject) val, propNode);
            AbstractNode aNode = copyTree((DataObject) val, dNode);
            propNode.addChild(aNode);
          } else {
            ValNode vNode = new ValNode(val, propNode);
            propNode.addChild(vNode);
          }
        }
        return;
      } else if (newVal instanceof DataObject) {
        DataNode dNode = new DataNode((DataObject) newVal, propNode);
        AbstractNode aNode = copyTree((DataObject) newVal, dNode);
        propNode.addChild(aNode);
      } else {
        ValNode vNode = new ValNode(newVal, propNode);
        propNode.addChild(vNode);
      }
    } else {
      // -1 would mean the property node is neither a copied child nor the node of any recorded
      // change.
      int childIndex = dataNode.indexOfNode(propNode);
      if (childIndex == -1) {
        throw new RuntimeException ("bad property index");
      }

      if (newVal == null) {
        // Clearing a many-valued property deletes each old element in turn; with no old list
        // nothing is recorded.
        if (prop.isMany()) {
          if (oldVal == null) {
            return;
          }
          List lst = (List)oldVal;

          for(int i = 0; i < lst.size(); i++) {
            Object oVal = lst.get(i);
            addChangeInfoForDeletedUpdatedValue(propNode, oVal, null);
          }
          return;
        }
        // Null set again over null records nothing either.
        if (oldVal != null) {
          addChangeInfoForDeletedUpdatedValue(propNode, oldVal, null);
        }
      } else if (oldVal == null) {
        // property was set to a value that was null before
        if(prop.isMany()) {
          if(! (newVal instanceof List)) {
            // wrap a single value into a list
            Object val = newVal;
            newVal = new Vector();
            ((List)newVal).add(val);
          }
          java.util.List newVList = (java.util.List)newVal;

          for(int i = 0; i < newVList.size(); i++) {
            Object val = newVList.get(i);
            if (val instanceof DataObject) {
              DataNode dNode = new DataNode((DataObject) val, propNode);
              AbstractNode aNode = copyTree((DataObject) val, dNode);

              // Each element takes the next free slot, which addChangeInfo then advances, so two
              // new elements after two existing ones get slots 2 and 3.
              int affectedChildInd = propNode.getLastFreeChildIndex();
              ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_INSERT,
                  null, aNode, affectedChildInd);
              propNode.addChangeInfo(changeInfo);
            } else {
              ValNode vNode = new ValNode(val, propNode);
              int affectedChildInd = propNode.getLastFreeChildIndex();

              ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_INSERT,
                  null, vNode, affectedChildInd);
              propNode.addChangeInfo(changeInfo);
            }
          }
        } else if (newVal instanceof DataObject) {
          DataNode dNode = new DataNode((DataObject) newVal, propNode);
          AbstractNode aNode = copyTree((DataObject) newVal, dNode);

          int affectedChildInd = propNode.getLastFreeChildIndex();
          ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_INSERT,
              null, aNode, affectedChildInd);
          propNode.addChangeInfo(changeInfo);
        } else {
          ValNode vNode = new ValNode(newVal, propNode);

          int affectedChildInd = propNode.getLastFreeChildIndex();
          ChangeInformation changeInfo = new ChangeInformation(ChangeInformation.TYPE_INSERT,
              null,
              vNode,
              affectedChildInd);
          propNode.addChangeInfo(changeInfo);
        }
      } else if (prop.isMany()) {
        // compare old and new values index by index
        java.util.List oldVList = (java.util.List) oldVal;
        java.util.List newVList = (java.util.List) newVal;

        // Pairs positions up to the longer list: extra old entries meet null and become deletes,
        // extra new entries meet null and become inserts. Example: old [A,B,C], new [A,X] of data
        // objects records nothing for A, an update of B's slot to X and a delete of C.
        if(oldVList.size() >= newVList.size()) {
          for (int i = 0; i < oldVList.size(); i++) {
            Object oldV = oldVList.get(i);
            Object newV = null;
            if(newVList.size() > i) {
              newV = newVList.get(i);
            }
            addChangeInfoForDeletedUpdatedValue(propNode, oldV, newV);
          }
        } else {
          for (int i = 0; i < newVList.size(); i++) {
            Object newV = newVList.get(i);
            Object oldV = null;
            if (oldVList.size() > i) {
              oldV = oldVList.get(i);
            }
            addChangeInfoForDeletedUpdatedValue(propNode, oldV, newV);
          }
        }
      } else {
        addChangeInfoForDeletedUpdatedValue(propNode, oldVal, newVal);
      }
    }
  }


  /**
   * Records one transition under parentNode. A non-null newVal gets a fresh node, a copied subtree
   * for a data object, and makes the change an update; otherwise it is a delete. The old value is
   * found by data-object identity or by value, and its slot becomes the record's index. A null old
   * value becomes an insert at the next free slot.
   */
  private static void addChangeInfoForDeletedUpdatedValue (AbstractNode parentNode, Object oVal, Object newVal) {
    AbstractNode newNode = null;
    int changeType = ChangeInformation.TYPE_DELETE;

    // oldVal was REMOVED or REPLACED
    if (newVal != null) {
      // newVal was REPLACED
      changeType = ChangeInformation.TYPE_UPDATE;
      if (newVal instanceof DataObject) {
        DataNode dNode = new DataNode((DataObject) newVal, parentNode);
        newNode = copyTree((DataObject) newVal, dNode);
      } else {
        newNode = new ValNode(newVal, parentNode);
      }
    }
    if (oVal instanceof DataObject) {
      AbstractNode foundNode = parentNode.findNode((DataObject) oVal);
      int oValIndex = parentNode.indexOfNode(foundNode);
      // An update to the same data object instance is dropped, since equals matches the two nodes
      // by identity.
      if(newNode != null && foundNode.equals(newNode)) {
        // no change
        return;
      }
      ChangeInformation changeInfo = new ChangeInformation(changeType, foundNode, newNode, oValIndex);
      parentNode.addChangeInfo(changeInfo);
    } else {
      if (oVal == null) {
        // child was ADDED
        ChangeInformation changeInfo = new ChangeInformation(
            ChangeInformation.TYPE_INSERT, null, newNode,
            parentNode.getLastFreeChildIndex());
        parentNode.addChangeInfo(changeInfo);
        return;
      }

      // datatype values.
      AbstractNode foundNode = parentNode.findNodeForValue(oVal);
      int oValIndex = parentNode.indexOfNode(foundNode);
      if(newNode != null && foundNode.equals(newNode)) {
        return;
      }
      ChangeInformation changeInfo = new ChangeInformation(changeType, foundNode, newNode, oValIndex);
      parentNode.addChangeInfo(changeInfo);
    }
  }


  /**
   * Verwaltet artificiell #(n) Namespaces für Xpath.
   */
  private static String getNS(XPathMap xPathMap, String uri) {
    String result = (String)xPathMap.xPathMap_.get(uri);
    if (result == null) {
      result = "ns" + (++xPathMap.namespaceCount_);
      xPathMap.xPathMap_.put(uri, result);
    }
    return result;
  }


  /**
   * Works bottom-up: each call computes its own segment, recurses to the parent with the same
   * XPathMap, then appends the segment after the parent's path. A RootNode ends the recursion with
   * the prefixed name of its data object's containment property. Property nodes add /prefix:name;
   * other nodes add only a 1-based position under a many-valued property. Example: the second
   * object of many-valued p under root r yields prefix:r/prefix:p[2].
   */
  public static XPathMap getXPath(AbstractNode aNode, XPathMap xPathMap) {
    String tempXPath = "";

    XPathMap returnValue = xPathMap;
    if (returnValue == null) {
      returnValue = new XPathMap();
    }
    int index = -1;

    if (aNode instanceof RootNode) {
      String uri = aNode.getDataObject().getContainmentProperty().getType().getURI();
      returnValue.xPath_ = getNS(returnValue, uri) + ":"+ aNode.getDataObject()
          .getContainmentProperty().getName() + returnValue.xPath_;
      return returnValue;
    }

    if (aNode instanceof PropNode) {
      PropertyImpl prop = (PropertyImpl)aNode.getProperty();
      // Attributes get an @ before the qualified name, as XPath requires.
      String attr = prop.isAttribute() ? "@" : "";
      // The prefix is taken before recursing, so deeper properties receive lower prefix numbers
      // than the names above them.
      tempXPath = "/" + attr + getNS(returnValue, prop.getPropertyTargetNamespace()) + ":"+ prop.getName();
    } else {
      AbstractNode parentNode = aNode.getParent();
      if (parentNode.getProperty().isMany()) {
        index = parentNode.indexOfNode(aNode)+1;
      }
    }
    returnValue.xPath_ = getXPath(aNode.getParent(), returnValue).xPath_
                         + (index>0 ? ("[" +index+ "]") : "") + tempXPath;
    return returnValue;
  }

  public static Vector getChangeInfos(AbstractNode aNode) {
    Vector result = new Vector();
    return getChangeInfosImpl(aNode, result);
  }

  /**
   * Replays this node's records in order, then recurses into copied children whose slot was not
   * deleted. A delete then an insert on the same slot becomes an update and that child is visited
   * again. Only the first update per slot since its last delete is emitted.
   */
  private static Vector getChangeInfosImpl(AbstractNode aNode, Vector result) {
    // deleted child nodes are not visited
    Hashtable doNotVisitChilds = new Hashtable();
    Hashtable updatedChilds = new Hashtable();
    for (int i = 0; i < aNode.changes_.size(); i++) {
      ChangeInformation chInfo = (ChangeInformation) aNode.changes_.get(i);
      Integer childNum = new Integer(chInfo.affectedChild_);
      if (chInfo.changeType_ == ChangeInformation.TYPE_DELETE) {
        doNotVisitChilds.put(childNum, childNum);
        updatedChilds.remove(childNum);
      } else if (chInfo.changeType_ == ChangeInformation.TYPE_INSERT) {
        Object res = doNotVisitChilds.get(childNum);
        if (res != null) {
          doNotVisitChilds.remove(childNum);
          // only a changed value -> change changetype to update.
          chInfo.changeType_ = ChangeInformation.TYPE_UPDATE;
        }
      }
      AbstractNode changedNode = null;
      if (chInfo.changeType_ != ChangeInformation.TYPE_DELETE) {
        changedNode = (chInfo.newValue_);
      } else if (chInfo.affectedChild_ < aNode.childs_.size()) {
        // get child by index
        changedNode = (AbstractNode) aNode.childs_.get(chInfo.affectedChild_);
      }

      XPathMap xpath = null;
      // An insert points at the container: for a property node its owning data node, otherwise the
      // node itself; updates and deletes point at the changed node.
      if (chInfo.changeType_ == ChangeInformation.TYPE_INSERT) {
        if (aNode instanceof PropNode) {
          xpath = getXPath(aNode.getParent(), null);
        } else {
          xpath = getXPath(aNode, null);
        }
      } else {
        xpath = getXPath(changedNode, null);
      }

      ChangeElement chElement = new ChangeElement(chInfo.changeType_, xpath,
          chInfo.newValue_);

      // only one update per child
      if (chInfo.changeType_ == ChangeInformation.TYPE_UPDATE) {
        if (updatedChilds.get(childNum) != null) {
          // already reported
          continue;
        }
        updatedChilds.put(childNum, childNum);
      }
      result.addElement(chElement);
    }

    // Nodes that exist only in records are not descended into; their ChangeElement carries the
    // whole node.
    for (int i = 0; i < aNode.childs_.size(); i++) {
      Integer childNum = new Integer(i);
      if (doNotVisitChilds.get(childNum) == null) {
        AbstractNode childNode = (AbstractNode) aNode.childs_.get(i);
        Vector childsResult = getChangeInfos(childNode);
        for (int k = 0; k < childsResult.size(); k++) {
          result.add(childsResult.get(k));
        }
      }
    }
    return result;
  }
}
