/*
 * Holds the values of one SDO data object as a list of PropertyItem entries, one built for each
 * property of its type and of each listed base type, and serves the DataObject get, set, isSet,
 * unset and create calls against them. Every access style funnels into a shared core. Simple names
 * resolve to a Property, compound paths go through SDOXPathEvaluator to a PropertyValueSetting,
 * and indexes go through the type's property list. Typed getters pass the raw value through
 * DataConverter and turn null into zero or false. Writes assign the child's container and
 * containment property and report old and new values to the change recorder found for the root
 * object's change summary.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.util.DataConverter;
import com.zallador.sdo.impl.util.PropertyValueSetting;
import com.zallador.sdo.impl.util.SDOUtil;
import com.zallador.sdo.impl.util.SDOXPathEvaluator;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Sequence;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.TransformerException;

/**
 * Implements the functionality of <a href="DataObject.html">DataObject</a>.<br>
 */
public class DataObjectImpl implements DataObject {

	/**
	 * Type whose properties, together with its base types' properties, seeded propertyItems in the
	 * constructor; updateDataObject can later replace it.
	 */
	private Type type = null ;	
	/**
	 * Created only when the type is sequenced, either in the constructor or in updateDataObject;
	 * for other types getSequence() returns null.
	 */
	private Sequence sequence = null ;
	/**
	 * Open-content properties recorded by set when it creates a new item on an open type.
	 * getInstanceProperties appends them after the declared properties, and delete unsets the
	 * writable ones.
	 */
	private List instanceProperties = new ArrayList() ;
	/**
	 * One PropertyItem per known property, kept in insertion order. Lookups by name and namespace
	 * scan it linearly and take the first match, while createDataObject(int...) and unset(int)
	 * read it by position.
	 */
	List propertyItems = new ArrayList() ;
	
	/* package level visibility for the below containment related fields 
	*  is needed for assisting in functions like DO.detach() for example.
	*/
	DataObject containerDataObject = null ;
	/**
	 * Property under which containerDataObject holds this object; detach clears it together with
	 * the container.
	 */
	Property containmentProperty = null ;
	/**
	 * Only stored and returned through getPrefix and setPrefix in this class.
	 */
	private String prefix ;
	/* Reference to the change recorder object for the root DataObject in 
	 * the data graph this dataObject belongs to.
	 */
	ChangeRecorder changeRecorder_ ;
	
	/* internal ChangeSummary object associated with DO */
	ChangeSummary changeSummary_ = null;

/**
 * Creates a new <b>DataObjectImpl</b> object of the given type.<br>
 */	
protected DataObjectImpl(Type type)
{
	// Base type items are created before the type's own items, so propertyItems lists inherited
	// entries first. If a name and namespace pair appeared in both, getPropertyItem would find the
	// earlier base-type item.
	this.type = type ;
	// Only the types in the list returned by getBaseTypes are walked, and createPropertyItems
	// reads just the properties map of the type it is given. Deeper ancestors are covered only if
	// that list names them.
	List baseTypes = type.getBaseTypes();
	Iterator iterator = baseTypes.iterator(); 
    while (iterator.hasNext()) 
	{
       Type baseType = (Type) iterator.next();
       createPropertyItems(baseType);
    }
	createPropertyItems(type);
	// A sequence is built only for sequenced types and is handed this object so it can reach the
	// items.
	if (type.isSequenced())
		this.sequence = new SequenceImpl(this) ;
}
/**
 * Reads the properties map directly from AbstractTypeImpl, so the Type passed in must be that
 * implementation or the cast throws ClassCastException. Items are appended in the map's iteration
 * order, each bound to this object.
 */
private void createPropertyItems(Type type){
	Map properties = ((AbstractTypeImpl)type).properties;
	Iterator iterator = properties.values().iterator();
	while (iterator.hasNext()) {
		Property property = (Property) iterator.next();
		PropertyItem propertyItem = new PropertyItem(property, this);
		propertyItems.add(propertyItem);
	}
}
/**
 * The containment fields are assigned before associateChangeSummary runs, so its lookup is made
 * with this object's container already in place.
 */
protected DataObjectImpl(Type type, DataObject parentDataObject, Property containmentProperty)
{
    this(type);
	this.containmentProperty = containmentProperty;
	this.containerDataObject = parentDataObject;		
	associateChangeSummary(this);
}
	/**
	 * Builds a child of the given type. It first asks SDOUtil for an instance registered for the
	 * type's package and name, and falls back to a plain DataObjectImpl when none comes back. The
	 * child's containment fields are set, its change summary is attached, and the creation is
	 * reported against the parent. Storing the child in the parent's property is left to the
	 * caller.
	 */
	private DataObject createDataObject(Type type, DataObject parentDataObject, Property containmentProperty)
 	{
		DataObject dataObject = null ;		
		//SDOTODO:check if type is open while creating a dataobject
		String packageName = ((AbstractTypeImpl)type).getTypeRegistry().getPackageName(type.getURI()) ;
		
		dataObject = SDOUtil.createDataObjectFromPackage(((AbstractTypeImpl)type).typeRegistry, packageName, type.getName()) ;
		
		// A null result means the package offers no class for this type, so the generic
		// implementation is used.
		if ( dataObject == null ) {
			dataObject = new DataObjectImpl(type, parentDataObject, containmentProperty);
		}
		
		//set the containment property of the child
		if(dataObject!=null)
		{
			((DataObjectImpl)dataObject).containmentProperty = containmentProperty;
			((DataObjectImpl)dataObject).containerDataObject = parentDataObject;
		}		
		// Runs after the containment fields are set, so a child obtained from SDOUtil, which did
		// not pass through the three-argument constructor, also gets a change summary and
		// recorder.
		associateChangeSummary(dataObject);
		// Reported with a null old value, so the recorder sees the child as newly placed on the
		// parent's containment property.
		dataObjectSettingChanged(parentDataObject, containmentProperty, null, dataObject);
		return dataObject; 
	}
/**
 * Every change notification in this class passes through here and always uses this object's own
 * recorder, even when the changed object is another one. When no recorder was found, the change is
 * simply not recorded.
 */
private void dataObjectSettingChanged(DataObject dataObject, Property prop,
			Object oldVal, Object newVal) {
		if (changeRecorder_ != null)
			changeRecorder_.dataObjectSettingChanged(dataObject, prop, oldVal,
					newVal);
	}
	/**
	 * Writes the change summary and a recorder created for it onto the given object, which must be
	 * a DataObjectImpl because the fields are set through a cast.
	 */
	private void associateChangeSummary(DataObject dataObject)
	{
		/* Associate this DO with the appropriate ChangeSummary/ChangeRecorder object. */
	
		ChangeSummary changeSummary = SDOUtil.getChangeSummaryForRootDataObject(dataObject);
		((DataObjectImpl)dataObject).changeSummary_ = changeSummary;
		((DataObjectImpl)dataObject).changeRecorder_ = SDOUtil.createChangeRecorderForChangeSummary(changeSummary);	
	}
	/**
	 * Evaluates a compound path such as "items[2]/name" against this object. Any exception from
	 * the evaluator, and any result that is not a PropertyValueSetting, comes back as null, so
	 * callers cannot tell a malformed path from one that matched nothing.
	 */
	private PropertyValueSetting getSetting(String path){
		Object resultObject = null;
		
		try {
			resultObject = SDOXPathEvaluator.evaluate(path, this);
		}catch(TransformerException e){
			return null;
		}catch(Exception e){
			return null;
		}
		if(resultObject != null && (resultObject instanceof PropertyValueSetting)){
			return (PropertyValueSetting)resultObject ;
		}
		return null;
	}
	public Object get(String path) {
		// A path without '/', '[' or ']' is a plain property name: "name" is resolved by
		// getProperty, while "items[2]" or "a/b" goes to the evaluator. A null path skips the
		// shortcut and reaches getSetting.
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1))
			return get(getProperty(path));
		
		// For a compound path, the value carried by the setting is what the path addressed, which
		// may be a single list element or a whole list.
		PropertyValueSetting setting = getSetting(path);
		if(setting == null ){
			return null;
		}
		
		//a single-element list is returned as its element
		if(setting.getValue() instanceof List && ((List)setting.getValue()).size() == 1)
			return ((List)setting.getValue()).get(0);
		else
			return setting.getValue();
	}

	public void set(String path, Object value) {
		// A plain name that matches no property is ignored without error.
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = getProperty(path);
			if(property!=null)
				set(property, value);
		} else {
			// An unresolvable compound path also returns quietly, without raising an exception.
			PropertyValueSetting setting = getSetting(path);
			if(setting == null ){
				return;
			}
			// The item is the one the evaluator reached. The value the path addressed is passed
			// along so the private set can replace that one element inside a list.
			PropertyItem  propertyItem = setting.getPropertyItem();
			set(propertyItem, value,setting.getValue());
		}
	}

	/**
	 * A compound path counts as set when the reached item holds a non-empty list for a many-valued
	 * property, or a single value that differs from the property's default by equals. The test
	 * looks at the item's full value: "items[1]" on a list of three elements gives true because
	 * the list's size is 3.
	 */
	public boolean isSet(String path) {
		Property property = null;
		PropertyItem propertyItem = null;
		
		if (path != null && (path.indexOf("/") == -1 && path.indexOf("[") == -1 && path
				.indexOf("]") == -1)) {

			property = getProperty(path);
			return isSet(property);
		}

		PropertyValueSetting setting = getSetting(path);

		if (setting != null) {
			propertyItem = setting.getPropertyItem();
			if (propertyItem != null)
				property = propertyItem.getProperty();
		}
		if (property != null) {
			Object defaultValue = property.getDefault();
			if (propertyItem != null && propertyItem.getValue() != null) {
				if (property.isMany() && propertyItem.getValue() instanceof List) {
					if (((List) propertyItem.getValue()).size() > 0)
						return true;
					else
						return false;
				} else {
					// A value equal to the default counts as unset. For example, an int property
					// with default 0 that holds 0 gives false.
					return !(propertyItem.getValue().equals(defaultValue));
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A plain name is delegated to unset(Property). A compound path is resolved through the
	 * evaluator and then resets either one DataObject within a list, the whole list, or a single
	 * value back to its default.
	 */
	public void unset(String path) {
		Property property = null;
		Object oldValue = null;
		PropertyItem propertyItem = null;
		
		if (path != null && (path.indexOf("/") == -1 && path.indexOf("[") == -1 && path
				.indexOf("]") == -1)) {

			property = getProperty(path);
			unset(property);
			return;
		}

		PropertyValueSetting setting = getSetting(path);

		if (setting != null) {
			propertyItem = setting.getPropertyItem();
			oldValue = setting.getValue();

			if (propertyItem != null)
				property = propertyItem.getProperty();
		}

		if (property != null) {
			// A read-only property fails before anything is changed or reported.
			if(property.isReadOnly())
				throw new UnsupportedOperationException("DataObjectImpl.unset(String): The value of the property cannot be unset, because property.isReadOnly()==true");

			Object defaultValue = property.getDefault();
			if (propertyItem != null) {
				if (property.isMany() && oldValue != null
						&& oldValue instanceof DataObject) {
					// For a many-valued property, only the addressed DataObject is removed from the list.
					
					List value = (List) propertyItem.getValue();
					/* Remove only if the property list has this property item
					*/
					if( value.contains(oldValue) )
						 value.remove(oldValue);
				}else if (property.isMany()) {
					// Other many-valued cases clear the whole list through PropertyItem.unset.
					propertyItem.unset();
				} else
					propertyItem.setValue(defaultValue);
				// The notification carries null old and new values and is sent against the
				// container of whatever the item now holds, which is the list's container or the
				// DataObject's container. For any other value no notification is sent.
				Object obj = propertyItem.getValue();
				if(obj instanceof SDOListImpl)
					dataObjectSettingChanged(((SDOListImpl)obj).getContainer(), property, null, null);  
				else if(obj instanceof DataObject)
					dataObjectSettingChanged(((DataObjectImpl)obj).getContainer(), property, null, null);  
			}else throw new IllegalArgumentException(
			"DataObjectImpl.unset(String path): Invalid property path");
		} else {
			// A path that the evaluator cannot resolve raises IllegalArgumentException here,
			// whereas get and set return quietly for the same input.
			throw new IllegalArgumentException(
					"DataObjectImpl.unset(String path) : Invalid property path");
		}

	}

	/**
	 * The property type is looked up only for plain names. For compound paths DataConverter gets a
	 * null type and works from the value alone. A missing value becomes false.
	 */
	public boolean getBoolean(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		// The Property itself is passed as null here. In the path-based getters only getInt,
		// getBytes and getString hand DataConverter the property as well as its type.
		Boolean value = (Boolean) DataConverter.convertAnyTypeData(null,typeOfProperty,Boolean.class,get(path));
		return (value!=null)?value.booleanValue():false;
	}

	public byte getByte(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Byte value = (Byte) DataConverter.convertAnyTypeData(null,typeOfProperty,Byte.class,get(path));
		// A null conversion result maps to byte 0, so an unset value and a stored 0 look the same
		// to the caller.
		return (value!=null)?value.byteValue():((byte) 0);
	}

	public char getChar(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Character value = (Character) DataConverter.convertAnyTypeData(null,typeOfProperty,Character.class,get(path));
		// Null maps to the character with code 0.
		return (value!=null)?value.charValue():(char) 0;
	}

	public double getDouble(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Double value = (Double) DataConverter.convertAnyTypeData(null, typeOfProperty, Double.class, get(path));
		return (value!=null)?value.doubleValue():0;
	}

	public float getFloat(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Float value = (Float) DataConverter.convertAnyTypeData(null, typeOfProperty, Float.class, get(path));
		return (value!=null)?value.floatValue():0;
	}

	/**
	 * Unlike most path getters, this one passes the resolved Property to DataConverter along with
	 * its type. For compound paths both are null.
	 */
	public int getInt(String path) {
		Type typeOfProperty = null;
		Property property = null;
		
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Integer value = (Integer)DataConverter.convertAnyTypeData(property, typeOfProperty, Integer.class, get(path));
		return (value!=null)?value.intValue():0;
	}

	public long getLong(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Long value = (Long) DataConverter.convertAnyTypeData(null, typeOfProperty, Long.class, get(path));
		return (value!=null)?value.longValue():0;
	}

	public short getShort(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Short value = (Short) DataConverter.convertAnyTypeData(null, typeOfProperty, Short.class, get(path));
		return (value!=null)?value.shortValue():((short) 0);
	}

	/**
	 * The Property is passed along for conversion. A null result stays null and is not replaced by
	 * an empty array.
	 */
	public byte[] getBytes(String path) {
		Type typeOfProperty = null;
		Property property = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}
		Object value = DataConverter.convertAnyTypeData(property, typeOfProperty, byte[].class, get(path));
		if (value!= null) {
			return (byte[]) value;
		} else {
			return null;
		}
	}

	/**
	 * Reference-typed getters return the conversion result as it is, so an unset value comes back
	 * as null instead of a zero.
	 */
	public BigDecimal getBigDecimal(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}

		return (BigDecimal) DataConverter.convertAnyTypeData(null, typeOfProperty, BigDecimal.class, get(path));
	}

	public BigInteger getBigInteger(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}

		return (BigInteger) DataConverter.convertAnyTypeData(null, typeOfProperty, BigInteger.class, get(path));
	}

	/**
	 * For compound paths the cast applies to whatever get(String) returned after its
	 * single-element-list unwrapping.
	 */
	public DataObject getDataObject(String path) {
		Type typeOfProperty = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}

		return (DataObject) DataConverter.convertAnyTypeData(null, typeOfProperty, DataObject.class, get(path));
	}

	/**
	 * A plain name is converted with its property's type, as in the other getters. A compound path
	 * is resolved once through getSetting and converted with the type of the property the
	 * evaluator reached. The single-element-list unwrapping done by get(String) is not applied on
	 * this route.
	 */
	public Date getDate(String path) {
        Type typeOfProperty = null; 
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			Property property = null;

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		    return (Date) DataConverter.convertAnyTypeData(null, typeOfProperty, Date.class, get(path));
		}

		PropertyValueSetting setting = getSetting(path);
		if(setting != null && setting.getPropertyItem() != null){
			// The conversion type comes from the property behind the reached item, not from any
			// name in the path.
			typeOfProperty = setting.getPropertyItem().getProperty().getType();
            return (Date) DataConverter.convertAnyTypeData(null, typeOfProperty, Date.class, setting.getValue());
		}
		// Reached when the path could not be resolved or resolved to no item.
		return null;
	}

	public String getString(String path) {
		Type typeOfProperty = null;
		Property property = null;
		if(path !=null && (path.indexOf("/")==-1 && path.indexOf("[")==-1 && path.indexOf("]")==-1)){
			

			if( (property = getProperty(path)) != null ){
				typeOfProperty = property.getType();
			}
		}

		return (String) DataConverter.convertAnyTypeData(property, typeOfProperty, String.class, get(path));
	}

	/**
	 * Casts whatever get(String) returns, with no conversion.
	 */
	public List getList(String path) {
		    return (List)get(path);
	}

	/**
	 * Casts the stored value, with no conversion; the object-level sequence is returned by
	 * getSequence() instead.
	 */
	public Sequence getSequence(String path) {
		return (Sequence)get(path);
	}

	/**
	 * Boxes the primitive and goes through set(String, Object), so path resolution, type
	 * conversion and change recording all happen there.
	 */
	public void setBoolean(String path, boolean value) {
		set(path,new Boolean(value));
	}

	public void setByte(String path, byte value) {
		set(path,new Byte(value));	
	}

	public void setChar(String path, char value) {
		set(path,new Character(value));

	}

	public void setDouble(String path, double value) {
		set(path,new Double(value));
		
	}

	public void setFloat(String path, float value) {
		set(path,new Float(value));

	}

	public void setInt(String path, int value) {
		set(path,new Integer(value));

	}

	public void setLong(String path, long value) {
		set(path,new Long(value));
	}

	public void setShort(String path, short value) {
		set(path,new Short(value));
	}

	/**
	 * Passed as it is; for single-valued properties, set(Property, Object) converts it to the
	 * type's instance class.
	 */
	public void setBytes(String path, byte[] value) {
		set(path,value);
	}

	public void setBigDecimal(String path, BigDecimal value) {
		set(path,value);
	}

	public void setBigInteger(String path, BigInteger value) {
		set(path,value);

	}

	/**
	 * Resolves the path only as a plain name through getProperty, so a compound path unknown to
	 * getProperty raises IllegalArgumentException. The value must be a DataObjectImpl, because its
	 * container and containment property are assigned through a cast before it is stored.
	 */
	public void setDataObject(String path, DataObject value) {		
		Property property = getProperty(path);
		if(property!=null){
			((DataObjectImpl)value).containmentProperty = property;
			((DataObjectImpl)value).containerDataObject = this;
			set(path,value);
		}else {
			throw new IllegalArgumentException(
			"DataObjectImpl.setDataObject(String path, DataObject value) : Invalid property path");
		}
	}

	public void setDate(String path, Date value) {
		set(path,value);
	}

	public void setString(String path, String value) {
		set(path,value);	
	}

	public void setList(String path, List value) {
		set(path,value);
	}

	/**
	 * getProperty(int) throws IllegalArgumentException for an index outside the type's property
	 * list, so a bad index never reaches the null branch of get(Property).
	 */
	public Object get(int propertyIndex) {
		Property property = getProperty(propertyIndex);
		return get(property);
	}

	public void set(int propertyIndex, Object value) {
		// Indexes type.getProperties() directly. An out-of-range index surfaces as the List's
		// IndexOutOfBoundsException, and the exception below is raised only if the list holds null
		// at that position.
		Property property = (Property) type.getProperties().get(propertyIndex);
		if (property != null) {
			set(property, value);
		} else {
			throw new IllegalArgumentException(
					"DataObjectImpl.set(int propertyIndex, Object value) : Invalid property index");
		}

	}

	/**
	 * Same rule as isSet(Property): a non-empty list for many-valued properties, otherwise a
	 * non-null value not equal to the default. The item is found by name and namespace, not by
	 * position.
	 */
	public boolean isSet(int propertyIndex) {
		Property property = getProperty(propertyIndex);
		if (property != null) {
			Object defaultValue = property.getDefault();
			PropertyItem propertyItem = getPropertyItem(property.getName(),
					((PropertyImpl) property).getPropertyTargetNamespace());
			if (propertyItem != null ) {
				if(propertyItem.getValue() != null){
					if (property.isMany() && propertyItem.getValue() instanceof List) {
						if (((List) propertyItem.getValue()).size() > 0)
							return true;
						else
							return false;
					} else {
						return !(propertyItem.getValue().equals(defaultValue));
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			throw new IllegalArgumentException(
					"DataObjectImpl.isSet(int propertyIndex) : Invalid property index");
		}

	}

	/**
	 * Reports the change with null old and new values, then resets the item. The item is read from
	 * propertyItems with the same index used for the type's property list, so the two lists must
	 * line up position by position.
	 */
	public void unset(int propertyIndex) {
		Property property = getProperty(propertyIndex);
		Object defaultValue = property.getDefault();
		if (property != null) {
			dataObjectSettingChanged(this, property, null, null);
			PropertyItem propertyItem = (PropertyItem) propertyItems.get(propertyIndex);
			
			
			if (propertyItem != null){
				if(property.isReadOnly())
					throw new UnsupportedOperationException("DataObjectImpl.unset(int): The value of the property cannot be unset, because property.isReadOnly()==true");
					
				// Many-valued items are emptied through PropertyItem.unset, and single-valued
				// items get the property's default back.
				if (property.isMany() ) {
					propertyItem.unset();
				} else {
					propertyItem.setValue( defaultValue);
				}
			}else
				throw new IllegalArgumentException(
						"DataObjectImpl.unset(int): No property exist for the specified index position" );
		} else {
			throw new IllegalArgumentException(
					"DataObjectImpl.unset(int propertyIndex) : Invalid property index");
		}

	}

	/**
	 * getProperty(int) already throws for a bad index, so typeOfProperty is always set by the time
	 * the conversion runs. A missing value becomes false.
	 */
	public boolean getBoolean(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Boolean value = (Boolean) DataConverter.convertAnyTypeData(null, typeOfProperty, Boolean.class, get(propertyIndex));
		return (value!=null)?value.booleanValue():false;
	}

	public byte getByte(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Byte value = (Byte) DataConverter.convertAnyTypeData(null, typeOfProperty, Byte.class, get(propertyIndex));
		return (value!=null)?value.byteValue():((byte) 0);
	}

	public char getChar(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Character value = (Character) DataConverter.convertAnyTypeData(null, typeOfProperty, Character.class, get(propertyIndex));
		return (value!=null)?value.charValue():(char) 0;
	}

	public double getDouble(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Double value = (Double) DataConverter.convertAnyTypeData(null, typeOfProperty, Double.class, get(propertyIndex));
		return (value!=null)?value.doubleValue():0;
	}

	public float getFloat(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Float value = (Float) DataConverter.convertAnyTypeData(null, typeOfProperty, Float.class, get(propertyIndex));
		return (value!=null)?value.floatValue():0;
	}

	/**
	 * Unlike getInt(String), this passes null as the Property to DataConverter and gives it only
	 * the type.
	 */
	public int getInt(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( ( property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Integer value = (Integer) DataConverter.convertAnyTypeData(null, typeOfProperty, Integer.class, get(propertyIndex));
		return (value!=null)?value.intValue():0;
	}

	public long getLong(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Long value = (Long) DataConverter.convertAnyTypeData(null, typeOfProperty, Long.class, get(propertyIndex));
		return (value!=null)?value.longValue():0;
	}

	public short getShort(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		Short value = (Short) DataConverter.convertAnyTypeData(null, typeOfProperty, Short.class, get(propertyIndex));
		return (value!=null)?value.shortValue():((short) 0);
	}

	/**
	 * The Property is passed along, as in the path and Property variants of getBytes.
	 */
	public byte[] getBytes(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();

		return (byte[]) DataConverter.convertAnyTypeData(property, typeOfProperty, byte[].class, get(propertyIndex));
	}

	public BigDecimal getBigDecimal(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();

		return (BigDecimal) DataConverter.convertAnyTypeData(null, typeOfProperty, BigDecimal.class, get(propertyIndex));
	}

	public BigInteger getBigInteger(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		return (BigInteger) DataConverter.convertAnyTypeData(null, typeOfProperty, BigInteger.class, get(propertyIndex));
	}

	public DataObject getDataObject(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		return (DataObject) DataConverter.convertAnyTypeData(null, typeOfProperty, DataObject.class, get(propertyIndex));
	}

	/**
	 * Converted from the raw stored value with the property's type; a missing value returns null.
	 */
	public Date getDate(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();
		    return (Date) DataConverter.convertAnyTypeData(null, typeOfProperty, Date.class, get(propertyIndex));
	}

	public String getString(int propertyIndex) {
		Type typeOfProperty = null;
		Property property = null;
		
		if( (property = getProperty(propertyIndex)) != null )
			typeOfProperty = property.getType();

		return (String) DataConverter.convertAnyTypeData(property, typeOfProperty, String.class, get(propertyIndex));
	}

	/**
	 * Plain cast of the stored value; get(int) performs no unwrapping.
	 */
	public List getList(int propertyIndex) {
		return (List)get(propertyIndex);
	}

	public Sequence getSequence(int propertyIndex) {
		return (Sequence)get(propertyIndex);
	}

	/**
	 * Boxes the value and delegates to set(int, Object), which resolves the property through the
	 * type's list.
	 */
	public void setBoolean(int propertyIndex, boolean value) {
		set(propertyIndex,new Boolean(value));
	}

	public void setByte(int propertyIndex, byte value) {
		set(propertyIndex,new Byte(value));
	}

	public void setChar(int propertyIndex, char value) {
		set(propertyIndex,new Character(value));
	}

	public void setDouble(int propertyIndex, double value) {
		set(propertyIndex,new Double(value));

	}

	public void setFloat(int propertyIndex, float value) {
		set(propertyIndex,new Float(value));
	}

	public void setInt(int propertyIndex, int value) {
		set(propertyIndex,new Integer(value));
	}

	public void setLong(int propertyIndex, long value) {
		set(propertyIndex,new Long(value));
	}

	public void setShort(int propertyIndex, short value) {
		set(propertyIndex,new Short(value));
	}

	public void setBytes(int propertyIndex, byte[] value) {
		set(propertyIndex,value);
	}

	public void setBigInteger(int propertyIndex, BigInteger value) {
		set(propertyIndex,value);
	}

	public void setBigDecimal(int propertyIndex, BigDecimal value) {
		set(propertyIndex,value);
	}

	/**
	 * Does not assign containment itself; set(Property, Object) does so when the value is a
	 * DataObjectImpl.
	 */
	public void setDataObject(int propertyIndex, DataObject value) {
		set(propertyIndex,value);
	}

	public void setDate(int propertyIndex, Date value) {
		set(propertyIndex,value);
	}

	public void setString(int propertyIndex, String value) {
		set(propertyIndex,value);
	}

	public void setList(int propertyIndex, List value) {
		set(propertyIndex,value);
	}

	/**
	 * Finds the item by property name plus target namespace, so a Property whose name matches but
	 * whose namespace differs returns null. The property must be a PropertyImpl for the namespace
	 * call. The raw stored value is returned, lists included, with no unwrapping or conversion.
	 */
	public Object get(Property property) {
		if (property != null) {
			PropertyItem propertyItem = getPropertyItem(property.getName(),
					((PropertyImpl) property).getPropertyTargetNamespace());			
			if (propertyItem != null) {				
				return propertyItem.getValue();				
			} else {
				return null;
			}
		} else {
			return null;
		}            
	}

	/**
	 * The central setter. It reads the old value for the change record, rejects read-only
	 * properties, checks that a many-valued value is a List, converts single values to the type's
	 * instance class, stores the value, assigns containment and then reports the change. A null
	 * property is ignored.
	 */
	public void set(Property property, Object value) {
		if (property == null) {
			return;
		}
		Object oldVal = get(property);
		if(property.isReadOnly())
			throw new UnsupportedOperationException("DataObjectImpl.set(Property, Object): The value of the property cannot be set, because property.isReadOnly()==true");

		// A null value is accepted for a many-valued property and stored as it is.
		if (property.isMany() && value != null) {
			if(!(value instanceof List))	
				throw new IllegalArgumentException("Property is many valued and the expected value should be of type java.util.List") ;		
		}
		if (!property.isMany()) {
			// Single values are converted to the type's instance class before they are stored, so
			// a later get returns the converted object, which may differ from the argument.
			value = DataConverter.convertAnyTypeData(property, property.getType(), property.getType().getInstanceClass(), value);
			
		}
		PropertyItem propertyItem = getPropertyItem(property.getName(), ((PropertyImpl)property).getPropertyTargetNamespace());

		if (propertyItem == null) {
            // no item yet for this property: add one and, for open content, record it as instance property
			propertyItem = new PropertyItem(property, this);
			propertyItem.setValue(value);
			propertyItems.add(propertyItem);
			// The property is non-null at this point. Open content is recorded only when the type
			// itself is open, because addInstanceProperty also checks getType().isOpen().
			if( property !=null && ( property.isOpenContent() || type.isOpen()) ) {
					addInstanceProperty( property) ;
			}
		} else {		
			propertyItem.setValue(value);
		}		
		// Only DataObjectImpl values are re-parented here; any other DataObject keeps its own
		// containment fields.
		if( value!=null && value instanceof DataObjectImpl){
			((DataObjectImpl)value).containerDataObject = this;
			((DataObjectImpl)value).containmentProperty = property;		
		}		
		// Sent after the store, with the value that was read before any change as oldVal.
		dataObjectSettingChanged(this, property, oldVal, value);
	}

	/**
	 * Used by set(String, Object) for compound paths. propertyItem is the item the evaluator
	 * reached, and returnedValue is the value the path addressed, such as one element of a list.
	 * The change is recorded against the item's owner or, when the old value is a DataObject,
	 * against that object's container.
	 */
	private void set(PropertyItem propertyItem, Object value,Object returnedValue) {
		
		if(propertyItem == null ){
			return;
		}
		DataObject containerDO = propertyItem.containerDataObject;
		Object oldVal = propertyItem.getValue();
		// When a contained DataObject is replaced, its container is taken as the object that owns
		// the change and, further down, as the new value's container.
		if (oldVal instanceof DataObject){
			containerDO = ((DataObjectImpl) oldVal).getContainer();
		}
		if(propertyItem.getProperty().isReadOnly())
			throw new UnsupportedOperationException("DataObjectImpl.set(Property, Object): The value of the property cannot be set, because property.isReadOnly()==true");
		
		
		// When the item holds a list and a DataObject is written, the path is taken to point at
		// one element, which is swapped in place. With the list [a, b, c], a path resolved to b
		// and the value d: indexOf gives 1, removing b leaves [a, c], and add(1, d) gives [a, d,
		// c]. This branch sends no change notification.
		if(propertyItem.getValue() instanceof SDOListImpl  &&  value != null && value instanceof DataObject ){
			
			int index;
			List listValue =  (List)propertyItem.getValue();
			if(returnedValue != null && returnedValue instanceof DataObject){
				index = listValue.indexOf(returnedValue);
				listValue.remove(returnedValue);
				listValue.add(index, value);
			} else {
				// If the path did not address a DataObject element there is nothing to replace,
				// and the call fails with the list's size in the message.
				throw new RuntimeException("List size is:"+listValue.size()+" you can not insert element at mentioned position.");
			}
			return;
		}
		
		// Outside the list-element case, a many-valued item still accepts only a List or null.
		if (propertyItem.getProperty().isMany() && value != null){
			if(!(value instanceof List))					
				throw new IllegalArgumentException("Property is many valued and the expected value should be of type java.util.List") ;		
		}
	
		// No type conversion is applied on this route, unlike set(Property, Object).
		propertyItem.setValue(value);
		if( value !=null && value instanceof DataObjectImpl){			
			//a DataObject replacing another one takes over its container
				if(oldVal instanceof DataObject)
					((DataObjectImpl)value).containerDataObject = containerDO;
			((DataObjectImpl)value).containmentProperty = propertyItem.getProperty();
		}
		
		// The change is recorded against the data object that holds the item.
		dataObjectSettingChanged(containerDO, propertyItem.getProperty(),oldVal, value);

	}
	
	/**
	 * Returns false for a null property, a missing item, or a null value. Otherwise it requires a
	 * non-empty list for many-valued properties, or a value that differs from the default by
	 * equals.
	 */
	public boolean isSet(Property property) {

		if (property == null) {
			return false;
		}
		Object defaultValue = property.getDefault();
		PropertyItem propertyItem = getPropertyItem(property.getName(),
				((PropertyImpl) property).getPropertyTargetNamespace());
		if (propertyItem != null) {
			if (propertyItem.getValue() != null) {
				if (property.isMany() && propertyItem.getValue() instanceof List) {
					if (((List) propertyItem.getValue()).size() > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return !propertyItem.getValue().equals(defaultValue);
				}
			}
		}
		return false;
	}

	/**
	 * Reports the change before resetting the value. When there is no item for the property, only
	 * the notification happens.
	 */
	public void unset(Property property) {
		if (property == null) {
			return;
		}
		if(property.isReadOnly())
			throw new UnsupportedOperationException("DataObjectImpl.unset(Property): The value of the property cannot be unset, because property.isReadOnly()==true");

		Object defaultValue = property.getDefault();
		dataObjectSettingChanged(this, property, null, null);
		PropertyItem propertyItem = getPropertyItem(property.getName(), ((PropertyImpl)property).getPropertyTargetNamespace());

			if (propertyItem != null) {
				if (property.isMany()) {
					propertyItem.unset();
				} else {
					propertyItem.setValue(defaultValue);
				}
			}
	}

	/**
	 * A null property makes get return null, and the result is then false.
	 */
	public boolean getBoolean(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}

		Boolean value = (Boolean) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Boolean.class, get(property));
		return (value != null) ? value.booleanValue() : false;

	}

	public byte getByte(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}

		Byte value = (Byte) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Byte.class, get(property));
		return (value != null) ? value.byteValue() : ((byte) 0);

	}

	public char getChar(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}

		Character value = (Character) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Character.class, get(property));
		return (value != null) ? value.charValue() : ((char) 0);
	}

	public double getDouble(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		Double value = (Double) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Double.class, get(property));
		return (value != null) ? value.doubleValue() : 0;
	}

	public float getFloat(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		Float value = (Float) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Float.class, get(property));
		return (value != null) ? value.floatValue() : 0;
	}

	public int getInt(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		Integer value = (Integer) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Integer.class, get(property));
		return (value != null) ? value.intValue() : 0;
	}

	public long getLong(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		Long value = (Long) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Long.class, get(property));
		return (value != null) ? value.longValue() : 0;
	}

	public short getShort(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		Short value = (Short) DataConverter.convertAnyTypeData(null,
				typeOfProperty, Short.class, get(property));
		return (value != null) ? value.shortValue() : ((short) 0);

	}

	/**
	 * The Property is passed along with its type. The result is returned as it is, so an unset
	 * value gives null.
	 */
	public byte[] getBytes(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}        

		return (byte[]) DataConverter.convertAnyTypeData(property,
				typeOfProperty, byte[].class, get(property));
	}

	public BigDecimal getBigDecimal(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}

		return (BigDecimal) DataConverter.convertAnyTypeData(null,
				typeOfProperty, BigDecimal.class, get(property));
	}

	public BigInteger getBigInteger(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}

		return (BigInteger) DataConverter.convertAnyTypeData(null,
				typeOfProperty, BigInteger.class, get(property));
	}

	public DataObject getDataObject(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		return (DataObject) DataConverter.convertAnyTypeData(null,
				typeOfProperty, DataObject.class, get(property));
	}

	public Date getDate(Property property) {
		Type typeOfProperty = null;
		if (property != null) {
			typeOfProperty = property.getType();
		}
		return (Date) DataConverter.convertAnyTypeData(null, typeOfProperty,
				Date.class, get(property));
	}

	public String getString(Property property) {
		Type typeOfProperty = null;				
		if (property != null) {
			typeOfProperty = property.getType();
		}
		
		return (String) DataConverter.convertAnyTypeData(property,
				typeOfProperty, String.class, get(property));
	}

	/**
	 * Casts the raw value with no conversion. The setX(Property, ...) methods below append to the
	 * list this returns.
	 */
	public List getList(Property property) {
		return (List) get(property);
	}

	public Sequence getSequence(Property property) {
		return (Sequence)get(property);
	}

	/**
	 * For a many-valued property, appends the boxed value to the existing list, or stores a new
	 * one-element list through set(Property, Object) when none exists. Only the second route goes
	 * through set and its change notification. For example, a list [true] and setBoolean(false)
	 * gives [true, false].
	 */
	public void setBoolean(Property property, boolean value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Boolean(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Boolean(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Boolean(value));
		}
	}

	public void setByte(Property property, byte value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Byte(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Byte(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Byte(value));
		}
	}

	public void setChar(Property property, char value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Character(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Character(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Character(value));
		}
	}

	public void setDouble(Property property, double value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Double(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Double(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Double(value));
		}

	}

	public void setFloat(Property property, float value) {
		
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Float(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Float(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Float(value));
		}
	}

	public void setInt(Property property, int value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Integer(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Integer(value));
				set(property, newList);			
			}
		}
		else {
			set(property,new Integer(value));
		}
	}

	public void setLong(Property property, long value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Long(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Long(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Long(value));
		}
	}

	public void setShort(Property property, short value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(new Short(value));				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(new Short(value));
				set(property, newList);			
			}			
		}
		else {
			set(property,new Short(value));
		}
	}

	/**
	 * Same append-or-create pattern. The array reference itself becomes the list element.
	 */
	public void setBytes(Property property, byte[] value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}
		
	}

	public void setBigDecimal(Property property, BigDecimal value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}

	}

	public void setBigInteger(Property property, BigInteger value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}

	}

	/**
	 * For a many-valued property, the appended child is not re-parented on the append route. Only
	 * the set route assigns its container and containment property.
	 */
	public void setDataObject(Property property, DataObject value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}
	}

	public void setDate(Property property, Date value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}
	}

	public void setString(Property property, String value) {
		if (property == null) {
			return;
		}
		if(property.isMany()) {
			if(getList(property)!= null) {
				getList(property).add(value);				
			}
			else {
				List newList = new ArrayList() ;
				newList.add(value);
				set(property, newList);			
			}			
		}
		else {
			set(property,value);
		}
	}

	/**
	 * Unlike the other Property setters, there is no append branch: the given list replaces the
	 * stored value through set(Property, Object).
	 */
	public void setList(Property property, List value) {
		if (property == null) {
			return;
		}
		set(property , value);
	}
	
    /**
     * Shallow copy, so addToPropertyList can report the list as it was before the append.
     */
    private List cloneList (List sourceList){
    	ArrayList aList = new ArrayList(sourceList.size() );
    	Iterator iter = sourceList.iterator();
    	while(iter.hasNext()){
    		aList.add( iter.next() ) ;
    	}

    	return aList ;
    }
	/**
	 * Only containment properties declared on the type qualify; any other name yields null instead
	 * of an exception. The child is appended through addToPropertyList when a list exists, wrapped
	 * in a new list when none exists, or stored directly for single-valued properties.
	 */
	public DataObject createDataObject(String propertyName)
	{
		if (propertyName == null) 
			return null;
		
		Property property = type.getProperty(propertyName);		
		if (property!=null && property.isContainment()) {
			DataObject dataObject = createDataObject(property.getType(), this, property);
			if(property.isMany()) {
				if(getList(property)!= null) {										
					addToPropertyList(dataObject,property) ;	
				}
				else {
					List newList = new ArrayList() ;
					newList.add(dataObject);
					set(property, newList);												
				}				
			}
			else {
				set(property,dataObject);
			}
			return dataObject;
		} 
		return null;
	}

	/**
	 * The position is read from propertyItems, unlike getProperty(int), which reads the type's
	 * property list. A non-containment property returns null, and only a null item at that
	 * position raises IllegalArgumentException.
	 */
	public DataObject createDataObject(int propertyIndex)
	{
		PropertyItem propertyItem = (PropertyItem) propertyItems.get(propertyIndex);		
		if (propertyItem != null) {
			Property property = propertyItem.getProperty();			
			if (property!=null && property.isContainment()) {
				DataObject dataObject =  createDataObject(property.getType(), this, property);
				if(property.isMany()) {
					if(getList(property)!= null) {										
						addToPropertyList(dataObject,property) ;	
					}
					else {
						List newList = new ArrayList() ;
						newList.add(dataObject);
						set(property, newList);							
					}				
				}
				else {
					set(property,dataObject);
				}
				return dataObject; 
			}			
			return null;
		}
		else {
			throw new IllegalArgumentException(
					"DataObjectImpl.createDataObject(int propertyIndex) : invalid property index");	
		}
	}

	/**
	 * Accepted when the type declares a containment property of that name, or when the type is
	 * open and the given property is itself a containment property, which covers open content.
	 * Anything else raises IllegalArgumentException.
	 */
	public DataObject createDataObject(Property property)
	{
		if( property ==null ){
			return null;
		}	
		Property existingProperty = type.getProperty( property.getName() );
		if( ( existingProperty!=null && existingProperty.isContainment() ) 
				|| ( getType().isOpen() && property.isContainment() ) ) {
			DataObject dataObject = createDataObject(property.getType(), this, property);


			if(property.isMany()) {
				if(getList(property)!= null) {										
						addToPropertyList(dataObject,property) ;	
				} else {
						List newList = new ArrayList() ;
						newList.add(dataObject);
						set(property, newList);							
				}				
			}
			else {
				set(property,dataObject);
			}
			return dataObject;
		} else {
			throw new IllegalArgumentException(
			"DataObjectImpl.createDataObject(Property property) : invalid property");	
		}
		

	}
	/**
	 * When the change summary is logging, reports the list before and after the append. The copy
	 * must be taken before the add, otherwise the old value would already contain the child.
	 * Without logging, nothing is reported here.
	 */
	private void addToPropertyList(DataObject dataObject , Property property){
		ChangeSummary chSum = getChangeSummary();
		List valList = getList(property) ;		
		if(chSum != null && chSum.isLogging()){
			List oldList = cloneList(valList) ;
			dataObjectSettingChanged(this, property, oldList, valList);
		}
		valList.add(dataObject) ;
	}
	public DataObject createDataObject(String propertyName,String namespaceURI,String typeName)
	{
		if (propertyName == null) 
			return null;
		
		Property property = this.type.getProperty(propertyName);	
		// The child's type comes from the registry by namespace URI and type name, not from the
		// property. This local variable shadows the field, which is why the line above uses
		// this.type.
		Type type = ((AbstractTypeImpl)getType()).getTypeRegistry().getType(namespaceURI, typeName);		
		// An unknown type or a non-containment property yields null.
		if (property!=null && property.isContainment() && (type!= null)) {			
			DataObject dataObject = createDataObject(type, this, property);
			if(property.isMany()) {
				if(getList(property)!= null) {					
					addToPropertyList(dataObject,property) ;
				}
				else {
					List newList = new ArrayList() ;
					newList.add(dataObject);
					set(property, newList);
				}
			}
			else {
				set(property,dataObject);
			}
			return dataObject;
        }
		return null;
	}

	public DataObject createDataObject(int propertyIndex,String namespaceURI,String typeName)
	{
		// The item is read by position from propertyItems, and its property decides containment.
		PropertyItem propertyItem = (PropertyItem)propertyItems.get(propertyIndex);		
		Property property = propertyItem.getProperty();
		Type type = ((AbstractTypeImpl)getType()).getTypeRegistry().getType(namespaceURI, typeName);
		if (property!=null && property.isContainment() && type != null ) {			
			DataObject dataObject = createDataObject(type, this, property);			
			if(property.isMany()) {
				if(getList(property)!= null){							
					addToPropertyList(dataObject,property) ;
				}else {
					List newList = new ArrayList() ;
					newList.add(dataObject);
					set(property, newList);
				}				
			}
			else {
				set(property,dataObject);
			}
			return dataObject;
		}
		return null; 
	}

	/**
	 * Like createDataObject(Property), but the child's type is given explicitly.
	 * associateChangeSummary runs once more after the child is stored.
	 */
	public DataObject createDataObject(Property property, Type type)
	{
		if( property ==null || type== null){
			return null;
		}
		Property existingProperty = this.type.getProperty( property.getName() );
		if ( ( ( existingProperty!=null && existingProperty.isContainment() ) 
				|| ( getType().isOpen() && property.isContainment() ) ) && ( type != null) ) {
			DataObject dataObject = createDataObject(type, this, property);			

			if(property.isMany()) {
				if(getList(property)!= null) {	
					addToPropertyList(dataObject,property) ;	
				}
				else {
					List newList = new ArrayList() ;
					newList.add(dataObject);
					set(property, newList);				
				}				
			}
			else {
				set(property,dataObject);
			}
			associateChangeSummary(dataObject);
			return dataObject;
        }
		return null;
	}

	/**
	 * Detaches first unless the containment property is read-only. It then unsets every writable
	 * property of the type, of each listed base type, and of the open-content instance properties.
	 * Read-only properties keep their values.
	 */
	public void delete() {		
		if( containmentProperty != null && !containmentProperty.isReadOnly() )  
			detach();
	    delete(type);
		List baseTypes = type.getBaseTypes();
		Iterator iterator = baseTypes.iterator(); 
	    while (iterator.hasNext()) 
		{
	       Type baseType = (Type) iterator.next();
		   delete(baseType);
	    }
	    if( instanceProperties.size() > 0) {
			for( int i = 0 ; i < instanceProperties.size(); i++) {
				Property property = (Property)instanceProperties.get(i);
				if( !property.isReadOnly() )
					unset(property) ;
			}
		}
	}

	/**
	 * Unsets each writable property in the given type's own properties map through
	 * unset(Property), so each one is reported.
	 */
	private void delete(Type type) {
		Iterator iterator = ((AbstractTypeImpl) type).properties.values().iterator();
		while (iterator.hasNext()) {
			Property property = (Property) iterator.next();
			if( !property.isReadOnly() )
				unset(property) ;
		}		
	}

	public DataObject getContainer() {		
		return containerDataObject;
	}

	public Property getContainmentProperty() {		
		return containmentProperty;
	}
	/**
	 * Only the containment property changes; the container is left as it is.
	 */
	protected void setContainmentProperty(Property containmentProperty){
		
		this.containmentProperty = containmentProperty;    

	}
	public DataGraph getDataGraph() {
        
		// Not supported; this always throws UnsupportedOperationException.
		throw new UnsupportedOperationException() ;
	}

	public Type getType() {
       
		return type;

	}
	public Sequence getSequence() {
		return sequence;
	}

	/**
	 * <b>getInstanceProperties</b>
	 * 		<br> This method gets the JavaDoc
	 * 			 from the parent interface.	 
	 */
	public List getInstanceProperties() {
		// Open-content properties follow the declared properties in the returned list.
		List instanceAllProperties = getType().getProperties() ;
		if( instanceProperties.size() > 0 ) 
			instanceAllProperties.addAll(instanceProperties) ;
		return instanceAllProperties;
	}

	public Property getProperty(String name)
	{
		if (name == null) 
			return null;
		
		// Declared properties take precedence. The instance properties are searched only when the
		// type has no property of that name.
		Property property = getType().getProperty(name);
		if(property==null)
			property = getPropertyFromList(name);
		return property;

	}
	/**
	* <b>getProperty</b>
	* 		<br> This is an internal helper function. 
	* 			 No one is expected to access it from outside.
	* 			 This function takes the input of a namespaceURI to to consideration
	* 
	* 			 	 
	*/   
	public Property getProperty(String name,String targetNameSpace)
	{
		if (name == null) 
			return null;
		
		// The same two-step lookup, but matching the target namespace as well.
		Property property = ((AbstractTypeImpl)getType()).getProperty(name,targetNameSpace);
		if(property==null)
			property = getPropertyFromList(name,targetNameSpace);
		return property;

	}
	/**
	* <b>getProperty</b>
	* 		<br> This helper function(strictly internal) is used where index position of the properties are
	* 			 required.
	*/ 
	public Property getProperty(int propertyIndex) 
	{
		// For a valid index this returns the list's entry. An out-of-range index, or a null list,
		// throws IllegalArgumentException, so callers never receive null for a bad index.
		List properties = type.getProperties() ;
		Property property = null;
        
		if(properties!=null&&(propertyIndex>=0&&propertyIndex<properties.size())) {        	
			property = (Property)properties.get(propertyIndex) ;
			return property;
		}
	    throw new IllegalArgumentException("DataObjectImpl.getProperty(int propertyIndex) : Invalid property index") ;
	}	

	public DataObject getRootObject() {
		// Walks up the container chain recursively. For grandchild → child → root, the root has no
		// container and is returned.
		if(containerDataObject !=null) {
			return containerDataObject.getRootObject();
		} else {		
			return this;
		}
	}

	public ChangeSummary getChangeSummary() {
		// Only the root's change summary is used; a contained object's own changeSummary_ is
		// ignored while it has a container.
		if( containerDataObject!= null )
			return containerDataObject.getRootObject().getChangeSummary();
		else
			return changeSummary_ ;
	}

	/**
	 * For a many-valued containment, this object is recorded as removed (as a one-element old
	 * value) and then taken out of the container's list. For a single-valued containment, the
	 * container's unset is used, which reports its own change. Both containment fields are cleared
	 * last, so getContainer() is still valid during the removal.
	 */
	public void detach() {	
		
		if( getContainmentProperty() !=null && getContainmentProperty().isReadOnly() ) 
				throw new UnsupportedOperationException("DataObjectImpl.detach() : This dataObject cannot be detached, because this.getContainmentProperty().isReadOnly()==true");
		if (containerDataObject !=null){
			if ( getContainmentProperty().isMany() ) {
				if( getContainer().getList(getContainmentProperty()) != null ){
					// only this element is recorded as deleted from the list
					dataObjectSettingChanged(getContainer(), getContainmentProperty(), Collections.singletonList(this), null) ;
					getContainer().getList(getContainmentProperty()).remove(this);
				}
			} else {			 
				getContainer().unset(getContainmentProperty());			
			}
			containerDataObject =null;
			containmentProperty = null ;			
		}			
	}

	/**
	 * Same two-step lookup as getProperty(String): declared properties first, then instance
	 * properties.
	 */
	public Property getInstanceProperty(String propertyName)
	{
		if (propertyName == null) 
			return null;
		
		Property property = getType().getProperty(propertyName);
		if(property==null)
			property = getPropertyFromList(propertyName);
		return property;
	}

	/**
	* <b>getInstanceProperty</b>
	* 		<br> This is an internal helper function.
	* 			 No one needs to access this from outside. 	 
	*/
	public Property getInstanceProperty(String propertyName, String targetNamespace)
	{
		if (propertyName == null) 
			return null;
		
		Property property = ((AbstractTypeImpl)getType()).getProperty(propertyName, targetNamespace);
		if(property==null)
			property = getPropertyFromList(propertyName, targetNamespace);
		return property;


	}
	public PropertyItem getPropertyItem(String propertyName, String namespace)
	{
		    // A null name returns null at once; otherwise the scan follows insertion order, so the
		    // earliest matching item wins.
		    if (propertyName == null) 
			return null;
		
			PropertyItem propertyItem = null;
			Iterator iterator = propertyItems.iterator();
			while (iterator.hasNext()) {
				propertyItem = (PropertyItem) iterator.next();
				// The namespace is compared by value; null matches only null.
				if (propertyName.equals(propertyItem.getProperty().getName()) && Objects.equals(((PropertyImpl) propertyItem.getProperty()).getPropertyTargetNamespace(), namespace)){					
					return propertyItem;
				}
			}
			return null;
	}
	/**
	* <b>addInstanceProperty</b>
	* 		<br> This function is called when DataObject.set() 
	* 				 needs to store an OpenContent property
	* 			 
	*/
	protected void addInstanceProperty( Property property)
	{
		// A property given to a type that is not open is not recorded. Duplicates are not checked,
		// but set calls this only right after creating a new item.
		if( property  == null ) 
			return ;
		//if the type is open,then the property name is added to the instance property array list.
		if( getType().isOpen()) {
			instanceProperties.add(property);
		}
		
	}


	/**
	 * Returns the live list held in the field, so additions through it become visible to every
	 * lookup.
	 */
	protected List getPropertyItems(){
		return propertyItems;
	}
	protected String getPrefix() {
		return prefix;
	}

	protected void setPrefix(String prefix) {
		this.prefix = prefix;
	}
    
	
	/**
	 * Scans all of getInstanceProperties, declared properties included, and keeps the last match
	 * by name, so a later open-content property with the same name wins.
	 */
	protected Property getPropertyFromList(String propertyName){
		Property property= null ;
		if( getInstanceProperties() != null ){
			Iterator propertyItr = getInstanceProperties().iterator();
			Property tmpProperty =null;
			while (propertyItr.hasNext()){
				tmpProperty = (Property)propertyItr.next() ;
				if(tmpProperty.getName().equals(propertyName)){
					property = tmpProperty ;
				}
			}	
			return property ;
		} else {
		    return property ;
		}
	}
	/**
	 * Keeps the last property that matches both the name and the namespace test.
	 */
	protected Property getPropertyFromList(String propertyName, String targetNamespace){
		Property property = null;
		if (getInstanceProperties() != null) {
			Iterator propertyItr = getInstanceProperties().iterator();
			Property tmpProperty = null;
			while (propertyItr.hasNext()) {
				tmpProperty = (Property) propertyItr.next();
				if (tmpProperty.getName().equals(propertyName)
						&& ((PropertyImpl) tmpProperty)
								.getPropertyTargetNamespace() == targetNamespace) {
					property = tmpProperty;
				}
			}
			return property;
		} else {
			return property;
		}
	}

	/**
	 * Switches to a modified type. Items that match by name and namespace are reused and pointed
	 * at the new Property object, and items are appended for new properties. Items for properties
	 * the new type no longer lists stay in propertyItems. A fresh sequence replaces the old one
	 * only if the new type is sequenced.
	 */
	protected void updateDataObject(Type modifiedType)
	{
		type = modifiedType ;
		List properties = type.getProperties();
		Iterator propertyIterator = properties.iterator();
		while (propertyIterator.hasNext())
		{
			PropertyImpl property = (PropertyImpl) propertyIterator.next();
			PropertyItem propertyItem = getPropertyItem(property.getName(), property.getPropertyTargetNamespace());
			if (propertyItem == null) 
			{
				propertyItem = new PropertyItem(property, this);
				propertyItems.add(propertyItem);
			} else 
				propertyItem.setProperty(property);
		}
		if(type.isSequenced())
			this.sequence = new SequenceImpl(this) ;
		
	}
	
	/**
	 * Writes onto the type object itself, so it affects every data object that shares this Type
	 * instance. A null class is ignored.
	 */
	public void setInstanceClass(Class interfaceClass){
		if(interfaceClass != null)
			((AbstractTypeImpl)type).instanceClass = interfaceClass;
		
	}
    /**
     * Appending the container calls its toString, which prints its own container in turn, so the
     * output nests all the way up to the root.
     */
    public String toString(){
        StringBuffer strBuff = new StringBuffer() ;
        strBuff.append(super.toString()) ;
        strBuff.append("\n") ;
        strBuff.append("(type:") ;
        strBuff.append(getType()) ;
        strBuff.append( ")" ) ;
        strBuff.append("\n") ;
        strBuff.append("(container:") ;
        strBuff.append(containerDataObject) ;
        strBuff.append( ")" ) ;
        strBuff.append("\n") ;
        strBuff.append("(containmentProperty:") ;
        strBuff.append(containmentProperty) ;
        strBuff.append( ")" ) ;
        strBuff.append("\n") ;
            
        return strBuff.toString();
    }

} //DataObjectImpl
