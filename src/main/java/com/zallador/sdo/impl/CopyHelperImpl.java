package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.CopyHelper;
import commonj.sdo.impl.HelperProviderImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CopyHelperImpl implements CopyHelper {

	private static CopyHelper instance = null;

	private CopyHelperImpl() {
		;
	}

	/**
	 * Returns an instance of CopyHelperImpl
	 * 
	 * @return Instance of CopyHelperImpl
	 */
	public static CopyHelper getInstance() {
		if (instance == null) {
			instance = new CopyHelperImpl();
		}
		return instance;
	}

	/**
	 * Gets a shallow copy of the DataObject. A shallow copy does not copy 
	 * any containment references. The values of the data type Properties 
	 * are copied from the source DataObject into the copy.
	 * 
	 * @param dataObject the DataObject to copy
	 * 
	 * @return new instance of DataObject
	 */
	public DataObject copyShallow(DataObject dataObject) {
		TypeRegistry typeRegistry = ((AbstractTypeImpl) ((DataObjectImpl) dataObject)
				.getType()).typeRegistry;
		return copy(dataObject, false, typeRegistry);

	}

	/**
	 * Returns a deep copy of the DataObject. A deep copy of the DataObject is 
	 * made as well as deep copies of all containment (children) DataObjects 
	 * reachable. The values of the data type Properties are copied from the 
	 * source DataObjects into the corresponding copy.
	 * 
	 * @param dataObject the DataObject to copy
	 * 
	 * @return new instance of DataObject
	 */
	public DataObject copy(DataObject dataObject) {
		TypeRegistry typeRegistry = ((AbstractTypeImpl) ((DataObjectImpl) dataObject)
				.getType()).typeRegistry;
		return copy(dataObject, true, typeRegistry);
	}

	/**
	 * Returns a copy of the DataObject. A copy of the DataObject is returned if deep copy is specified
	 * 
	 * @param dataObject the DataObject that need to be copied
	 * @param deepCopy returns a copy of the DataObject including copies of all objects in containment graph if set to true
	 * @param typeRegistry the registry used to create the copies
	 * 
	 * @return new instance of DataObject
	 */
	private DataObject copy(DataObject dataObject, boolean deepCopy, TypeRegistry typeRegistry) {
		Type type = dataObject.getType();

		// Create new instance of DataObject.
		DataObjectImpl copyDataObject = (DataObjectImpl) HelperProviderImpl
				.dataFactory(typeRegistry).create(type);
		// The copy takes the source's containment property (a root's document element) but no
		// container; it keeps the change recorder and change summary that create gave it.
		copyDataObject.containmentProperty = ((DataObjectImpl) dataObject)
				.getContainmentProperty();
		copyDataObject.setPrefix( ((DataObjectImpl) dataObject).getPrefix() );		

		Iterator iterator = dataObject.getInstanceProperties().iterator();
		while (iterator.hasNext()) {
			Property property = (Property) iterator.next();
			// Property is of data type
			if (property.getType().isDataType()) {				  
				if (property.isMany()) {					
					List valueList = (List) dataObject.get(property);
					Iterator valueItr = valueList.iterator();
					while (valueItr.hasNext()) {
						Object value = valueItr.next();
						// Each data-type list value is appended to the copy's list, or a new list
						// is set if the copy has none yet.
						if (property.isMany()) {
							List valueListOfCopyDO = copyDataObject.getList(property);
							if (valueListOfCopyDO != null) {
								valueListOfCopyDO.add(value);
							} else {
								List newList = new ArrayList();
								newList.add(value);
								copyDataObject.set(property, newList);
							}							
						} 
					}
				} else {					
					copyDataObject.set( property, dataObject.get(property) );
				}
			} else {
				// Property is of type DataObject.
				Object value = dataObject.get(property);
				if (property.isMany()) {
					if (property.isMany() && value instanceof List) {						
							Iterator itr = ((List) value).iterator();
							while (itr.hasNext()) {
								Object objectItem = itr.next();
								if (deepCopy) {
									// Only children actually contained by this object through this
									// property are deep-copied; referenced objects are not added
									// to the copy's list.
									if (objectItem instanceof DataObjectImpl
											&& ((DataObjectImpl) objectItem).getContainer() == dataObject
											&& ((DataObjectImpl) objectItem).getContainmentProperty() == property) {															
										DataObject dataObjectItem = (DataObject) objectItem;
										DataObject copiedValue = copy(dataObjectItem,deepCopy, typeRegistry);
										if (property.isMany()) {
											List valueListOfCopyDO = copyDataObject
													.getList(property);
											if (valueListOfCopyDO != null) {
												valueListOfCopyDO.add(copiedValue);
											} else {
												List newList = new ArrayList();
												newList.add(copiedValue);
												copyDataObject.set(property,newList);
											}
										} 
									}
								} else { 
									 // In a shallow copy each item of a many-valued DataObject
									 // property unsets the property on the copy, once per item.
									 copyDataObject.unset(property);
								}
							}				
					} 
				}
				// A single-valued child is deep-copied only when this object contains it through
				// this property; in a shallow copy the property is unset.
				if (value instanceof DataObjectImpl
						&& ((DataObjectImpl) value).getContainer() == dataObject
						&& ((DataObjectImpl) value).getContainmentProperty() == property) {
					if (deepCopy) {
						DataObject copiedValue = copy((DataObjectImpl)value,deepCopy, typeRegistry);
						copyDataObject.set(property, copiedValue);
					} else {
						copyDataObject.unset(property);
					}					
				}								
			}
		}
		return copyDataObject;
	}
	

	public void moveChildren(DataObject source, DataObject target,boolean isDelete) {
		// Moving onto itself or with a null end does nothing.
		if (source == target || source == null || target == null) {
			return;
		}
		
		// Detach (and optionally delete) the DataObjects held in the target's containment Properties.
        Iterator itr = target.getInstanceProperties().iterator();        
        while (itr.hasNext()) {
            Property property = (Property) itr.next();
            if (property.isContainment()) {
                Object containedObject = target.get(property);
                if (containedObject != null) {                	
                    if (!property.isMany() && containedObject instanceof DataObject) {
                        ((DataObject) containedObject).detach();
                        if(isDelete)
                        	((DataObject) containedObject).delete();
                    }
                    else if (property.isMany() && containedObject instanceof List) {                    	
                    	List items = (List)containedObject;
                    	// The index is not advanced; detaching an item is expected to remove it from the list.
                    	int i=0;
                    	while(i<items.size()){
                    		Object item = items.get(i);
                    		if(item != null && item instanceof DataObject){
                    			((DataObject)item).detach();            
                                if(isDelete)
                                	((DataObject)item).delete();
                    		}               		
                    	}
                    }
                }
            }            	
        }
		
        // Move the source's property values to the target.
        List sourcePropertyList = source.getInstanceProperties();        
        for(int i=0;i<sourcePropertyList.size();i++) {
     	   Property property = (Property)sourcePropertyList.get(i);
     	   Object propertyValue = source.get(property);
     	   
     	   if(property.isContainment() && propertyValue != null){
    		   // Detached items are gathered in a new list so the value set on the target does not
    		   // depend on the source list that detach empties.
    		   List detachedDataObjects = new ArrayList();
        	   if(!property.isMany() && propertyValue instanceof DataObject) {
                   ((DataObject)propertyValue).detach();
        	   } else if(property.isMany() && propertyValue instanceof List) {              	  
        	   
        		   List items = (List)propertyValue;
        		   // The index is not advanced; detaching an item is expected to remove it from the list.
        		   int j=0;
                   while(j<items.size()){
                	   Object item = items.get(j);
                       if(item !=null && item instanceof DataObject){
                     	  ((DataObject)item).detach();
                       }
                       detachedDataObjects.add(item);
                   } 
                   propertyValue = detachedDataObjects;
        	   }
        	   
     	   } else if(!property.isContainment()) {
     		   // Non-containment many values are copied to a new list before the source is unset,
     		   // so the target keeps them.
     		   List detachedObjects = new ArrayList();
     		   if(property.isMany() && propertyValue instanceof List) {     				  
             	   List items = (List)propertyValue;
             	   for(int j=0;j<items.size();j++){
             		   Object item = items.get(j);
             		   detachedObjects.add(item); 
             	   }
             	   propertyValue = detachedObjects;
     		   }
     		   // Unset the non-containment property on the source.
     		   source.unset(property);
     	   }
     	   
     	   // Every source property is set on the target, including null values.
     	   target.set(property, propertyValue);
        }               
	}	
}
