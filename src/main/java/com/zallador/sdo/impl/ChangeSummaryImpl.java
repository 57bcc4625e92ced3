package com.zallador.sdo.impl;

import com.zallador.sdo.changetracking.AbstractNode;
import com.zallador.sdo.changetracking.ChangeTrackingHelper;
import com.zallador.sdo.changetracking.DataNode;
import com.zallador.sdo.changetracking.RootNode;
import com.zallador.sdo.changetracking.ValNode;
import com.zallador.sdo.model.ChangeSummaryListener;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Sequence;

import java.util.List;
import java.util.Vector;

/**
 * This class is responsible to store and handle information about changes on
 * data objects.
 * 
 * It holds a tree of abstract nodes (<code>AbstractNode</code>), 
 * which contain the changes on the associated instances.
 * @see AbstractNode 
 **/
public class ChangeSummaryImpl implements ChangeSummary, ChangeSummaryListener {
	/**
	 * indicates, if "logging is active" or "logging is suspended"
	 * default: false (logging is suspended)
	 **/
	private boolean isLogging_ = false; 
	
	private DataObject rootDataObject_;
	/**
	 * This node provides the root element of a tree to store the informations
	 * (about changes) associated to DataObjects of a DataGraph.
	 **/
	public AbstractNode rootAbstractNode_;	
	
	
	public ChangeSummaryImpl(DataObject rootDataObject) {
		rootDataObject_ = rootDataObject;
	}
	
	/**
	 * Logging is switched off while values are restored so the restoring sets are not recorded as
	 * new changes.
	 */
	public void undoChanges() {
		
		boolean loggingOld = isLogging_;
		isLogging_ = false;
		// Pending changes are cleared before the walk, yet the recorded child values are still
		// used to restore each object.
		rootAbstractNode_.clearChanges();
		
		undoChangesImpl(rootAbstractNode_);
		
		isLogging_ = loggingOld;
	}

	private void undoChangesImpl(AbstractNode aNode) {
		boolean undoChilds = true;
		
		// Each object node first unsets every instance property, then sets back each value
		// recorded in its child nodes.
		if ((aNode instanceof RootNode) || (aNode instanceof DataNode)) {
			DataObject dataObject = aNode.getDataObject();
			if (dataObject != null) {
				List props = dataObject.getInstanceProperties();
				if (props != null) {
					for (int i=0;i<props.size();i++) {
						Property prop = (Property)props.get(i);
						dataObject.unset(prop);
					}
				}
				List childs = aNode.getChilds();
				for (int i=0;i<childs.size();i++) {
					AbstractNode childNode = (AbstractNode)childs.get(i);
					Property prop = childNode.getProperty();
					Object value = childNode.getContainedValue();
					dataObject.set(prop, value);
				}
			}
		} else if (aNode instanceof ValNode) {
			// Value nodes hold a single old value and have no subtree to restore.
			undoChilds = false;
		}

		if (undoChilds) {
			List aNodeChilds = aNode.getChilds();
			for (int i=0;i<aNodeChilds.size();i++) {
				AbstractNode childNode = (AbstractNode)aNodeChilds.get(i);
				undoChangesImpl(childNode);
			}
		}
	}

	/*
	 * @see commonj.sdo.ChangeSummary#isLogging()
	 */
	public boolean isLogging() {
		return isLogging_;
	}

	/*
	 * @see commonj.sdo.ChangeSummary#getDataGraph()
	 */
	public DataGraph getDataGraph() {
		return rootDataObject_.getDataGraph();
	}

	/*
	 * @see commonj.sdo.ChangeSummary#getChangedDataObjects()
	 */
	public List getChangedDataObjects() {
		// Throws a NullPointerException if logging was never started, because the tree is built
		// only by beginLogging; the other queries behave the same way.
		return rootAbstractNode_.getChangedDataObjects();
	}

	/*
	 * @see commonj.sdo.ChangeSummary#isCreated(commonj.sdo.DataObject)
	 */
	public boolean isCreated(DataObject dataObject) {
		AbstractNode dNode = rootAbstractNode_.findNode(dataObject);
		// An object that is not in the tracked tree is reported as created, and not as deleted below.
		if (dNode == null) return true;
		return dNode.created_;
	}

	/*
	 * @see commonj.sdo.ChangeSummary#isDeleted(commonj.sdo.DataObject)
	 */
	public boolean isDeleted(DataObject dataObject) {
		AbstractNode dNode = rootAbstractNode_.findNode(dataObject);
		if (dNode == null) return false;
		return dNode.deleted_;
	}
	
	/*
	 * @see commonj.sdo.ChangeSummary#getOldValues(commonj.sdo.DataObject)
	 */
	public List getOldValues(DataObject dataObject) {
		Vector result = new Vector();
		AbstractNode aNode = rootAbstractNode_.findNode(dataObject);
		if (aNode != null) {
			List childs = aNode.getChilds();
			for (int i=0;i<childs.size();i++) {
				AbstractNode childNode = (AbstractNode)childs.get(i);
				if (childNode.hasChanges()) {
					ChangeSummarySettingImpl setting = new ChangeSummarySettingImpl(childNode.getProperty(), childNode.getContainedValue());
					result.add(setting);
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	/*
	 * @see commonj.sdo.ChangeSummary#beginLogging()
	 */
	public void beginLogging() {
		// Calling this while logging is already active does nothing, so the existing changes stay.
		if(isLogging_) {
			return;
		}
		// The first start snapshots the current graph into a tree; later starts keep that tree and
		// only drop recorded changes.
		if (rootAbstractNode_ == null) { 
			rootAbstractNode_ = new RootNode(rootDataObject_);
			rootAbstractNode_ = ChangeTrackingHelper.copyTree(rootDataObject_, rootAbstractNode_);
		} else {
			rootAbstractNode_.clearChanges();
		}
		isLogging_ = true;
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#endLogging()
	 */
	public void endLogging() {
		isLogging_ = false;
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#isModified(commonj.sdo.DataObject)
	 */
	public boolean isModified(DataObject dataObject) {
		AbstractNode aNode = rootAbstractNode_.findNode(dataObject);		
		if (aNode != null) {
			return aNode.hasChanges();
		}
		return false;
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#getRootObject()
	 */
	public DataObject getRootObject() {
		return rootDataObject_;
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#getOldValue(commonj.sdo.DataObject, commonj.sdo.Property)
	 */
	public ChangeSummary.Setting getOldValue(DataObject dataObject, Property property) {
		AbstractNode dNode = rootAbstractNode_.findNode(dataObject);
		if (dNode == null) return null;
		AbstractNode pNode = dNode.findNode(property);
		if ((pNode != null) && pNode.hasChanges()) {
			return new ChangeSummarySettingImpl(property, pNode.getContainedValue());
		} else {
			return null;
		}
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#getOldContainer(commonj.sdo.DataObject)
	 */
	public DataObject getOldContainer(DataObject dataObject) {
		AbstractNode dNode = rootAbstractNode_.findNode(dataObject);
		if (dNode == null) return null;
		return dNode.getContainingDataObject();
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#getOldContainmentProperty(commonj.sdo.DataObject)
	 */
	public Property getOldContainmentProperty(DataObject dataObject) {
		AbstractNode dNode = rootAbstractNode_.findNode(dataObject);
		if (dNode == null) return null;
		return dNode.getContainingProperty();
	} 

	/*
	 * @see commonj.sdo.ChangeSummary#getOldSequence(commonj.sdo.DataObject)
	 */
	public Sequence getOldSequence(DataObject dataObject) {
		throw new UnsupportedOperationException();
	} 
	
	// Implementation public interface of ChangeSummaryListener
	public void dataObjectSettingChanged(DataObject dataObject, Property prop, Object oldVal, Object newVal) {
		if (!isLogging_) {
			return;
		}
		// Null to null is treated as an unset and drops any pending change for the property rather
		// than recording one.
		if ((oldVal == null) && (newVal == null)) {
			// in this case we undo pending changes
			rootAbstractNode_.unsetProperty(dataObject, prop);
		} else {
			rootAbstractNode_.addChange(dataObject, prop, oldVal, newVal);
		}
	}
}
