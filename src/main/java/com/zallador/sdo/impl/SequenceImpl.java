package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Sequence;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * SequenceImpl class
 * <p/>
 * Provides operations needed to manage a sequence
 */
public class SequenceImpl implements Sequence
{
  /**
   * Each element is a PropertyItem pairing a property with its value; positions are the sequence
   * order.
   */
  private List properties;
  private DataObject containerDataObject = null;

  /**
   * Constructor
   */
  protected SequenceImpl(DataObject dataObject)
  {
    properties = new ArrayList();
    this.containerDataObject = dataObject;
  }

  /**
   * Returns the number of items in this sequence
   *
   * @return the number of items in this sequence.
   */
  public int size()
  {
    return properties.size();
  }

  /**
   * Returns the property at index
   *
   * @param index : index of the property
   * @return the property at index.
   */
  public Property getProperty(int index)
  {
    PropertyItem propertyItem = (PropertyItem) this.properties.get(index);
    return propertyItem.getProperty();
  }

  /**
   * Returns the value at index.
   *
   * @param index : index of the property for which value needs to be fetched
   * @return the value at index.
   */
  public Object getValue(int index)
  {
    PropertyItem propertyItem = (PropertyItem) this.properties.get(index);
    return propertyItem.getValue();
  }

  /**
   * Sets the value at index. Returns the previous value.
   *
   * @param index : index of the property where value needs to be set
   * @param value : value of the given index
   * @return the previous value at index.
   */
  public Object setValue(int index, Object value)
  {
    PropertyItem propertyItem = (PropertyItem) this.properties.get(index);
    Object previousValue = propertyItem.getValue();
    // The previous value is read before the set, so for a many-valued property it is the same list
    // object that setValue then refills.
    propertyItem.setValue(value);
    return previousValue;
  }

  /**
   * Appends the property (with name propertyName).
   *
   * @param propertyName : property name for which the value to be added
   * @param value        : value of the property which needs to be added
   * @return true, if the property has been added, false otherwise.
   */
  public boolean add(String propertyName, Object value)
  {
    Property property = containerDataObject.getProperty(propertyName);
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    return this.properties.add(propertyItem);
  }

  /**
   * Appends the property (with index as index in the containing DataObject's property list).
   *
   * @param propertyIndex : index of the property
   * @param value         : value of the property which needs to be added
   * @return true, if the property has been added, false otherwise.
   */
  public boolean add(int propertyIndex, Object value)
  {
    Property property = ((DataObjectImpl) containerDataObject).getProperty(propertyIndex);
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    return this.properties.add(propertyItem);
  }

  /**
   * Appends the property.
   *
   * @param property : {@link Property} to be added
   * @param value    : value of the property
   * @return true, if the property has been added, false otherwise.
   */
  public boolean add(Property property, Object value)
  {
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    return this.properties.add(propertyItem);
  }

  /**
   * Inserts the property (with name propertyName) at position index,
   *
   * @param index        : index of the property
   * @param propertyName : name of the property
   * @param value        : value of the property
   */
  public void add(int index, String propertyName, Object value)
  {
    Property property = containerDataObject.getProperty(propertyName);
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    this.properties.add(index, propertyItem);
  }

  /**
   * Inserts the property (with index as index in the containing DataObject's property list) at position index
   *
   * @param index         : index of the property
   * @param propertyIndex : index of the property in the containig DataObject's property list
   * @param value         : value of the property
   */
  public void add(int index, int propertyIndex, Object value)
  {
    Property property = ((DataObjectImpl) containerDataObject).getProperty(propertyIndex);
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    this.properties.add(index, propertyItem);
  }

  /**
   * Inserts the property at position index
   *
   * @param index    : index of the property
   * @param property : property whose value needs to be entered
   * @param value    : value of the property
   */
  public void add(int index, Property property, Object value)
  {
    PropertyItem propertyItem = new PropertyItem(property, containerDataObject);
    propertyItem.setValue(value);
    this.properties.add(index, propertyItem);
  }

  /**
   * Removes the item at the position index
   *
   * @param index : index of the property
   */
  public void remove(int index)
  {
    this.properties.remove(index);
  }

  /**
   * Moves the item from fromIndex to toIndex
   *
   * @param toIndex   : target position index
   * @param fromIndex : source position index
   */
  public void move(int toIndex, int fromIndex)
  {
    PropertyItem toBeMovedFrom = (PropertyItem) this.properties.get(fromIndex);
    // The item is removed first, so toIndex counts positions in the shortened list; moving index 0
    // to 2 in a, b, c gives b, c, a.
    this.remove(fromIndex);
    this.properties.add(toIndex, toBeMovedFrom);
  }

  /**
   * Appends textContent to this sequence as an instance property of type commonj.sdo/TextType.
   *
   * @param textContent the text content to add.
   */
  public void add(String textContent)
  {
    Type sdoTextType = ((AbstractTypeImpl) containerDataObject.getType()).getTypeRegistry().getType("commonj.sdo", "TextType");
    // Every call builds and registers a fresh instance property named sdo:text on the container.
    Property property = new PropertyImpl("sdo:text", sdoTextType, sdoTextType, null, null, true, false, false);
    ((DataObjectImpl) containerDataObject).addInstanceProperty(property);
    // The text goes to the container's sdo:text property and to the sequence item added next.
    containerDataObject.set("sdo:text", textContent);
    this.add("sdo:text", textContent);
  }

  /**
   * Inserts textContent at index
   *
   * @param index       : index to insert into
   * @param textContent : text content to insert
   */
  public void add(int index, String textContent)
  {
    Type sdoTextType = ((AbstractTypeImpl) containerDataObject.getType()).getTypeRegistry().getType("commonj.sdo", "TextType");
    Property property = new PropertyImpl("sdo:text", sdoTextType, sdoTextType, null, null, true, false, false);
    ((DataObjectImpl) containerDataObject).addInstanceProperty(property);
    containerDataObject.set("sdo:text", textContent);
    this.add(index, "sdo:text", textContent);
  }

  /**
   * Appends textContent to this sequence
   *
   * @param textContent : text content to add
   */
  public void addText(String textContent)
  {
    this.add(textContent);
  }

  /**
   * Inserts textContent at index position of this sequence
   *
   * @param index       : index to insert into
   * @param textContent : text content to insert
   */
  public void addText(int index, String textContent)
  {
    this.add(index, textContent);
  }
}
