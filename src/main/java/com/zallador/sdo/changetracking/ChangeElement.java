/*
 * Immutable report entry built while change lists are gathered: change type, the XPath with its
 * prefix map, and the new node, which is null for deletes.
 */
package com.zallador.sdo.changetracking;

public class ChangeElement {

  private int changeType_;
  private XPathMap xPath_;
  private AbstractNode value_;

  public ChangeElement(final int changeType, final XPathMap xPath, final AbstractNode value) {
    changeType_ = changeType;
    xPath_ = xPath;
    value_ = value;
  }


  public XPathMap getXPath() {
    return xPath_;
  }

  public int getChangeType() {
    return changeType_;
  }

  public AbstractNode getValue() {
    return value_;
  }

  public String toString() {
    return xPath_.xPath_ + "    " + xPath_.xPathMap_+  "  type:"+ changeType_+ "   value:"+ value_;
  }
}
