package com.zallador.sdo.impl;

import com.zallador.sdo.impl.util.DataConverter;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Class to implement the multivalued attributes of DataObject
 */
public class SDOListImpl implements List
{
  /**
   * Holds the converted values; every mutator keeps the container links of DataObjectImpl elements
   * in step with this list.
   */
  private ArrayList internalList = new ArrayList();

  // Holds the DataObject whose property it is.
  private DataObject containerDataObject;
  //Holds the property for the collection
  private Property containmentProperty;

  /**
   * Default Constructor. Not supported
   */
  private SDOListImpl()
  {
  }

  /**
   * Constructor with two parameters
   *
   * @param containerDataObject : DataObject to which the given property belongs to
   * @param containmentProperty : Property to which the list is associated with
   */
  public SDOListImpl(DataObject containerDataObject, Property containmentProperty)
  {
    this.containerDataObject = containerDataObject;
    this.containmentProperty = containmentProperty;
  }

  /**
   * Returns the size of the list
   *
   * @return int : size of the list
   */
  public int size()
  {
    return internalList.size();
  }

  /**
   * Clears all the values from the collection
   */
  public void clear()
  {
    int size = internalList.size();

    for (int i = 0; i < size; i++)
    {
      // Removing at index 0 through remove(int) detaches each DataObjectImpl in turn; the size is
      // read once because the list shrinks each pass.
      this.remove(0);
    }
  }

  /**
   * Checks whether the collection is empty or not
   *
   * @return boolean : true if the list is empty otherwise false
   */
  public boolean isEmpty()
  {
    return internalList.isEmpty();
  }

  /**
   * Returns the array representation of the collection
   *
   * @return Object[] :  array representation of the collection
   */
  public Object[] toArray()
  {
    return internalList.toArray();
  }

  /**
   * Returns the element at the given index
   *
   * @param index int : index of the list
   * @return Object : value of the index
   */
  public Object get(int index)
  {
    Object obj = null;
    try
    {
      obj = internalList.get(index);
    }
    catch (Exception e)
    {
      // An index out of range yields null instead of an exception, unlike the List contract, so a
      // null result can mean either a missing slot or a stored null.
      return null;
    }

    return obj;
  }

  /**
   * Removes the element at the given index
   *
   * @param index int : index of the list to be removed from the list.
   * @return Object : removed value of the index
   */
  public Object remove(int index)
  {
    Object object = internalList.get(index);

    // The element is detached before it leaves the list; an out-of-range index throws from get
    // before anything changes.
    if(object != null && object instanceof DataObjectImpl)
    {
    //we should reset the containment properties of the property value
    //to 'null' (if its a DataObject)
      ((DataObjectImpl)object).containerDataObject = null;
      ((DataObjectImpl)object).containmentProperty = null;
    }
    return internalList.remove(index);
  }

  /**
   * Adds an element to the collection at the given index
   *
   * @param index   int : index of the list
   * @param element Object : value of the list
   */
  public void add(int index, Object element)
  {
    // For a containment property only DataObjectImpl and AbstractTypeImpl elements are accepted;
    // DataObjectImpl elements are linked to this list's container and property.
    if (containmentProperty.isContainment() && element != null)
    {
      if (element instanceof DataObjectImpl)
      {
        ((DataObjectImpl) element).containerDataObject = containerDataObject;
        ((DataObjectImpl) element).containmentProperty = containmentProperty;
      }
      else if (element instanceof AbstractTypeImpl)
      {
        // types are added as they are
      }
      else
      {
        throw new RuntimeException("Can't set value : " + element.toString() + " of type : " + element.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
      }
    }
    else if (!containmentProperty.isContainment() && element != null)
    {
      // A non-containment element is converted to the property type's instance class before it is
      // stored; null is stored as is.
      element = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
          containmentProperty.getType().getInstanceClass(), element);
    }

    internalList.add(index, element);
  }

  /**
   * Returns the index of an object within the List
   *
   * @param o Object : the object whose index to be searched
   * @return int : index of the object
   */
  public int indexOf(Object o)
  {
    return internalList.indexOf(o);
  }

  /**
   * Returns the last index of an object within the List
   *
   * @param o Object : the object whose index to be searched
   * @return int : last index of the object
   */
  public int lastIndexOf(Object o)
  {
    return internalList.lastIndexOf(o);
  }

  /**
   * Adds an element to the collection
   *
   * @param o : Object , value to be added to the list
   * @return boolean : true if the value is successfully added otherwise false
   */
  public boolean add(Object o)
  {
    // Same rules as add(int, Object) for a containment property.
    if (containmentProperty.isContainment() && o != null)
    {
      if (o instanceof DataObjectImpl)
      {
        ((DataObjectImpl) o).containerDataObject = containerDataObject;
        ((DataObjectImpl) o).containmentProperty = containmentProperty;
      }
      else if (o instanceof AbstractTypeImpl)
      {
        // types are added as they are
      }
      else
      {
        throw new RuntimeException("Can't set value : " + o.toString() + " of type : " + o.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
      }
    }
    else if (!containmentProperty.isContainment() && o != null)
    {
      o = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
          containmentProperty.getType().getInstanceClass(), o);
    }

    return internalList.add(o);
  }

  /**
   * Checks whether an object belongs to the list or not
   *
   * @param o : Object whose existence to be searched
   * @return boolean : true if the object exists in the list otherwise false
   */
  public boolean contains(Object o)
  {
    return internalList.contains(o);
  }

  /**
   * Removes the given element from the collection
   *
   * @param o : Object to be removed
   * @return boolean : true if the object is successfully removed from the list otherwise false
   */
  public boolean remove(Object o)
  {
    boolean isRemoved = internalList.remove(o);
    // Only an element that was actually in the list is detached; a missing object is left
    // untouched.
    if (isRemoved && o != null && o instanceof DataObjectImpl)
    {
      //we should reset the containment properties of the property value
      //to 'null' (if its a DataObject)
      ((DataObjectImpl) o).containerDataObject = null;
      ((DataObjectImpl) o).containmentProperty = null;
    }
    return isRemoved;
  }

  /**
   * Adds the collection of elements at the given location of the invoking list
   *
   * @param index : index at which the elements to be added
   * @param c     : Collection , contains the values to be added to the list
   * @return boolean : true if the elements are successfully added
   */
  public boolean addAll(int index, Collection c)
  {
    ArrayList convertedValueList = new ArrayList();

    if (c != null)
    {
      Iterator itr = c.iterator();
      while (itr.hasNext())
      {
        Object object = itr.next();
        // Null elements match neither branch and are dropped, so the number added can be smaller
        // than the collection size.
        if (containmentProperty.isContainment() && object != null)
        {
          if (object instanceof DataObjectImpl)
          {
            ((DataObjectImpl) object).containerDataObject = containerDataObject;
            ((DataObjectImpl) object).containmentProperty = containmentProperty;
            convertedValueList.add(object);
          }
          else
          {
            // Elements processed before the failing one are already linked to this container even
            // though none gets added.
            throw new RuntimeException("Can't set value : " + object.toString() + " of type : " + object.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
          }
        }
        else if (!containmentProperty.isContainment() && object != null)
        {
          Object value = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
              containmentProperty.getType().getInstanceClass(), object);
          convertedValueList.add(value);
        }
      }
    }
    // Adding an empty list returns false, also when the collection held only nulls.
    return internalList.addAll(index, convertedValueList);
  }

  /**
   * Adds the collection of elements at the end of the invoking list
   *
   * @param c : Collection , contains the values to be added to the list
   * @return boolean : true if the elements are successfully added
   */
  public boolean addAll(Collection c)
  {
    ArrayList convertedValueList = new ArrayList();

    if (c != null)
    {
      Iterator itr = c.iterator();
      while (itr.hasNext())
      {
        Object object = itr.next();

        // Same rules as addAll(int, Collection): nulls dropped, containment needs DataObjectImpl,
        // other values converted.
        if (containmentProperty.isContainment() && object != null)
        {
          if (object instanceof DataObjectImpl)
          {
            ((DataObjectImpl) object).containerDataObject = containerDataObject;
            ((DataObjectImpl) object).containmentProperty = containmentProperty;
            convertedValueList.add(object);
          }
          else
          {
            throw new RuntimeException("Can't set value : " + object.toString() + " of type : " + object.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
          }
        }
        else if (!containmentProperty.isContainment() && object != null)
        {
          Object value = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
              containmentProperty.getType().getInstanceClass(), object);
          convertedValueList.add(value);
        }
      }
    }
    return internalList.addAll(convertedValueList);
  }

  /**
   * Checks the existence of a collection in the list
   *
   * @param c : Collection needs to be checked for existence in the list
   * @return boolean : true if the list contians the values of the given collection otherwise false
   */
  public boolean containsAll(Collection c)
  {
    return internalList.containsAll(c);
  }

  /**
   * Removes a list from the mentioned list
   *
   * @param c : Collection to be removed from the list
   * @return boolean : true if the list is successfully removed from the original list otherwise false
   */
  public boolean removeAll(Collection c)
  {
    if (c != null)
    {
      Iterator itr = c.iterator();
      while (itr.hasNext())
      {
        Object object = itr.next();

        // Only a DataObjectImpl that is in this list is detached.
        if(object != null && object instanceof DataObjectImpl && internalList.contains(object))
        {
        //we should reset the containment properties of the property value
        //to 'null' (if its a DataObject)
          ((DataObjectImpl)object).containerDataObject = null;
          ((DataObjectImpl)object).containmentProperty = null;
        }
      }
    }
    return internalList.removeAll(c);
  }

  /**
   * Retains the given elements in the list
   *
   * @param c : Collection , all the values to be retained in the list
   * @return boolean : true if the retains the values successfully otherwise false
   */
  public boolean retainAll(Collection c)
  {
    ArrayList convertedValueList = new ArrayList();

    if (c != null)
    {
      Iterator itr = c.iterator();
      while (itr.hasNext())
      {
        Object object = itr.next();

        // Retained objects are linked to this container as a side effect, even ones not in this
        // list.
        if (containmentProperty.isContainment() && object != null)
        {
          if (object instanceof DataObjectImpl)
          {
            ((DataObjectImpl) object).containerDataObject = containerDataObject;
            ((DataObjectImpl) object).containmentProperty = containmentProperty;
            convertedValueList.add(object);
          }
          else
          {
            throw new RuntimeException("Can't set value : " + object.toString() + " of type : " + object.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
          }
        }
        else if (!containmentProperty.isContainment() && object != null)
        {
          Object value = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
              containmentProperty.getType().getInstanceClass(), object);
          convertedValueList.add(value);
        }
      }
    }
    // The comparison uses the converted values, so a retained element must equal its converted
    // form; a null argument collection leaves an empty list, which clears this one.
    return internalList.retainAll(convertedValueList);
  }

  /**
   * Returns the iterator of the list
   *
   * @return Iterator : list element iterator
   */
  public Iterator iterator()
  {
    // The iterator and the list views work on the internal list directly, so changes through them
    // skip conversion and container links.
    return internalList.iterator();
  }

  /**
   * Sub list of the original list
   *
   * @param fromIndex : index from where the sub list to be taken from the original list
   * @param toIndex   : index until which the sub list to be taken
   * @return List : requested sub list
   */
  public List subList(int fromIndex, int toIndex)
  {
    return internalList.subList(fromIndex, toIndex);
  }

  /**
   * Returns list iterator
   *
   * @return ListIterator : list element iterator
   */
  public ListIterator listIterator()
  {
    return internalList.listIterator();
  }

  /**
   * Returns list iterator start from the start index
   *
   * @param index : index from where the iterator should start from
   * @return ListIterator : iterator object
   */
  public ListIterator listIterator(int index)
  {
    return internalList.listIterator(index);
  }

  /**
   * Sets the value of an index
   *
   * @param index   : index whose value needs to be set
   * @param element : value of an index
   * @return Object : old value of an index
   */
  public Object set(int index, Object element)
  {
    if (containmentProperty.isContainment() && element != null)
    {
      if (element instanceof DataObjectImpl)
      {
        ((DataObjectImpl) element).containerDataObject = containerDataObject;
        ((DataObjectImpl) element).containmentProperty = containmentProperty;
      }
      else
      {
        throw new RuntimeException("Can't set value : " + element.toString() + " of type : " + element.getClass().getName() + " for type : " + containmentProperty.getType().getInstanceClass().getName());
      }
    }
    else if (!containmentProperty.isContainment() && element != null)
    {
      element = DataConverter.convertAnyTypeData(containmentProperty, containmentProperty.getType(),
          containmentProperty.getType().getInstanceClass(), element);
    }

    Object replaced = internalList.set(index, element);
    // the replaced object leaves this containment
    if (containmentProperty.isContainment() && replaced != element && replaced instanceof DataObjectImpl)
    {
      ((DataObjectImpl) replaced).containerDataObject = null;
      ((DataObjectImpl) replaced).containmentProperty = null;
    }
    return replaced;
  }

  /**
   * Returns an array formate of the list
   *
   * @param a : Object array to be mapped with the original list
   * @return Object[] : array formate of the list
   */
  public Object[] toArray(Object[] a)
  {
    return internalList.toArray(a);
  }

  /**
   * Checks that the containment property is not read-only
   */
  private void validate()
  {
    // Throws for a read-only containment property; none of the mutators shown calls it.
    if (this.containmentProperty.isReadOnly())
    {
      throw new UnsupportedOperationException(" The value of the property cannot be set, because property.isReadOnly()==true");
    }
  }

  protected DataObject getContainer()
  {
    return this.containerDataObject;
  }
}
