package com.zallador.sdo.impl;

import com.zallador.sdo.impl.util.DataConverter;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the Property and its value
 */
public class PropertyItem
{
  private Property property;
  private Object value;

  // Holds the DataObject whose propertyItem it is.
  DataObject containerDataObject;


  /**
   * Default Constructor. Not supported
   */
  private PropertyItem()
  {
  }

  /**
   * Constructor with two parameters
   *
   * @param property            Property
   * @param containerDataObject DataObject.
   */
  protected PropertyItem(Property property, DataObject containerDataObject)
  {
    this.property = property;
    this.containerDataObject = containerDataObject;
    if (property.isMany())
    {
      // For a many-valued property the value is always this list, so setValue and unset can cast
      // it without a null check; single-valued items start with a null value.
      value = new SDOListImpl(containerDataObject, property);
    }

  }

  /**
   * Obtains the property of the attribute.
   *
   * @return Property : property of the attibute
   */
  protected Property getProperty()
  {
    return this.property;
  }

  /**
   * Sets the property of the attribute
   *
   * @param property Property
   */
  protected void setProperty(Property property)
  {
    this.property = property;
  }

  /**
   * Returns the value of the attribute
   *
   * @return Object : value of the attribute
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Returns the value of the attribute as a string
   *
   * @return String : value of the attribute as a string
   */
  public String getStringValue()
  {
    return serialize2String(value);
  }

  /**
   * Returns the given value as a string
   *
   * @return String : the given value as a string
   */
  public String serialize2String(Object value)
  {
    if (value instanceof byte[])
    {
      // Decodes with the platform default charset, so the same bytes can give different strings on
      // different JVMs.
      return new String((byte[]) value);
    } else
    {
      // A null value throws NullPointerException here, so callers of getStringValue need a set
      // value first.
      return value.toString();
    }
  }

  /**
   * Sets the value of the attribute
   *
   * @param value Object to which the given value is to be set
   */
  protected void setValue(Object value)
  {
    if (this.property != null)
    {

      if (property.isMany())
      {
        //create an empty list.
        if (value == null)
        {
          ((List) this.value).clear();
          return;
        }

        List tmpValue = value instanceof List ? (List) value : Collections.singletonList(value);
        List convertedList = new ArrayList();
        for (int i = 0; i < tmpValue.size(); i++)
        {
          // Every element is converted before the list is touched, so a conversion failure leaves
          // the old contents in place.
          Object convertedDataItem = DataConverter.convertAnyTypeData(property, property.getType(), property.getType().getInstanceClass(), tmpValue.get(i));
          convertedList.add(convertedDataItem);
        }
        //manage existing list (of the property)
        ((List) this.value).clear();
        ((List) this.value).addAll(convertedList);

      } else
      {
        // The isMany check can never be true in this branch; only a null, an instance of the
        // property type or a DataObject gets past.
        if (property.isMany() || !(value == null || property.getType().isInstance(value) || value instanceof DataObject))
        {
          throw new RuntimeException("Can't set value : " + value.toString() + " of type : " + value.getClass().getName() + " for type : " + property.getType().getInstanceClass().getName());
        }

        Object currentValue = this.value;
        //we need to set the references for containment.
        if (value instanceof DataObject)
        {
          this.value = value;
          ((DataObjectImpl) value).containerDataObject = this.containerDataObject;
          ((DataObjectImpl) value).containmentProperty = this.property;
        } else
        {
          this.value = value;
        }

        // The old DataObject loses its container after the new value is linked, unless the same
        // object is set again.
        if (currentValue instanceof DataObject && currentValue != value)
        {
          //handle containmentProperty issues.
          ((DataObjectImpl) currentValue).containerDataObject = null;
          ((DataObjectImpl) currentValue).containmentProperty = null;

        }
      }
    }
  }


  protected void convertToMany()
  {
    Object currentValue = this.value;
    // The old single value becomes the first element, even when it was null, and the property is
    // then marked many-valued.
    this.value = new SDOListImpl(containerDataObject, property);
    ((List)this.value).add(currentValue);
    ((PropertyImpl)this.property).setMany(true);
  }
  

	/**
	 * A single-valued DataObject is deleted, while elements of a many-valued list are only
	 * detached by clear.
	 */
	void unset() {
		if (property.isMany()) {
			((List) value).clear();
		} else {
			//If value can be treated as a DataObject, delete it
			if(value instanceof DataObject) {
				((DataObject)value).delete();
			}			
			value = null;
		}
	}	

}
