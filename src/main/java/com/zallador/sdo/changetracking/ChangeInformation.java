/*
 * One recorded edit: its kind, the child slot it affects, and for inserts and updates the node
 * holding the new content.
 */
package com.zallador.sdo.changetracking;

public class ChangeInformation {

  public static final int TYPE_INSERT = 1;
  public static final int TYPE_UPDATE = 2;
  public static final int TYPE_DELETE = 3;

  /**
   * 0 matches none of the three kinds; getChangeInfosImpl may rewrite an insert to an update in
   * place.
   */
  public int changeType_ =  0;

  /**
   * index of the affected child.
   */
  public int affectedChild_ = 0;
  public AbstractNode newValue_ = null;

  public ChangeInformation(int changeType, AbstractNode oldVal, AbstractNode newVal, int childNumber) {
    changeType_ = changeType;
    newValue_ = newVal;
    affectedChild_ = childNumber;
  }
}
