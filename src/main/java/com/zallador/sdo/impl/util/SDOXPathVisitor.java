package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.DataObjectImpl;
import com.zallador.sdo.impl.PropertyImpl;
import com.zallador.sdo.impl.PropertyItem;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xml.dtm.Axis;
import org.apache.xpath.Expression;
import org.apache.xpath.ExpressionOwner;
import org.apache.xpath.XPathVisitor;
import org.apache.xpath.axes.AxesWalker;
import org.apache.xpath.axes.DescendantIterator;
import org.apache.xpath.axes.LocPathIterator;
import org.apache.xpath.axes.UnionPathIterator;
import org.apache.xpath.functions.Function;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XString;
import org.apache.xpath.operations.Equals;
import org.apache.xpath.operations.Operation;
import org.apache.xpath.operations.UnaryOperation;
import org.apache.xpath.operations.Variable;
import org.apache.xpath.patterns.NodeTest;
import org.apache.xpath.patterns.StepPattern;
import org.apache.xpath.patterns.UnionPattern;

/**
 * This class implements the org.apache.xpath.XPathVisitor. This visitor walks
 * the parsed tokens one by one and executes the query and creates a
 * PropertyValueSetting using the properties returned by the queries specified. 
 */

public class SDOXPathVisitor extends XPathVisitor
{

	// Current context of the search. It may be a PropertyValueSetting with/without value or a value list or a DataObject
	private Object contextObject = null;
	private Object resultObject = null;
	private Operation operation = null;
    
    // Indicates if the predicate is related to index type search 
	private boolean indexTypePredicate;	
		
	// Indicates if the search is binary type search (ex. name = 'Fish')
	private boolean isBinaryOperation;

	
	// If binary operation, this variable holds the first operand (on the left of the the operator). 
	// This will be the property name. 
	// Second operand is the value to be compared with the property value.
	private String firstOperand;
	
	/**
	 * The context may be a DataObject, a PropertyValueSetting or null. Each step overwrites it
	 * with that step's result.
	 */
	public SDOXPathVisitor( Object sdoContextObject)
	{
		// Initialize the containing doc.
		contextObject = sdoContextObject;
	}
	
	/**
	 * This prints the axis numbers used by the tests in visitStep.
	 */
	public static void main(String[] args)
	{
		System.out.println("ALL 16");
		System.out.println("ALLFROMNODE 14");
		System.out.println("ANCESTOR 0");
		System.out.println("ANCESTORORSELF 1");
		System.out.println("ATTRIBUTE 2");
		System.out.println("CHILD 3");
		System.out.println("DESCENDANT 4");
		System.out.println("DESCENDANTORSELF 5");
		System.out.println("DESCENDANTSFROMROOT 17");
		System.out.println("DESCENDANTSORSELFFROMROOT 18");
		System.out.println("FILTEREDLIST 20");
		System.out.println("FOLLOWING 6");
		System.out.println("FOLLOWINGSIBLING 7");
		System.out.println("NAMESPACE 9");
		System.out.println("NAMESPACEDECLS 8");
		System.out.println("PARENT 10");
		System.out.println("PRECEDING 11");
		System.out.println("PRECEDINGANDANCESTOR 15");
		System.out.println("PRECEDINGSIBLING 12");
		System.out.println("ROOT 19");
		System.out.println("SELF 13");
	}
	
	/**
	 * This method is invoked when the visitor reaches a binary operation construct
	 */
	@Override
	public boolean visitBinaryOperation(ExpressionOwner owner, Operation binaryOperation)
	{
 		// This is a binary operation; set the flag
		isBinaryOperation = true;
		// The operator is kept until a literal arrives, because the comparison is only evaluated
		// in the literal visits.
		operation = binaryOperation;
		return super.visitBinaryOperation(owner, binaryOperation);
	}
	
	@Override
	public boolean visitFunction(ExpressionOwner owner, Function function)
	{
		return super.visitFunction(owner, function);
	}

	@Override
	public boolean visitLocationPath(ExpressionOwner owner, LocPathIterator locationPath)
	{
		return super.visitLocationPath(owner, locationPath);
	}

	@Override
	public boolean visitMatchPattern(ExpressionOwner owner, StepPattern matchPattern)
	{
		return super.visitMatchPattern(owner, matchPattern);
	}

    /**
     *  This method executes the query against the containing doc specified
     *  in the form of literal value
     */    
	@Override
	public boolean visitNumberLiteral(ExpressionOwner owner, XNumber numberLiteral)
	{
		// Reset result before start
		resultObject = null;
				
		// A null context means an earlier step found nothing. Returning false stops the visitor
		// from descending further.
		if( contextObject == null)
		{
			resultObject = contextObject;
			return false;
		}
		
		// Check if the predicate was an index type [ex - lists[2]
		// At this point, the contextObject will have correct list from the prior
		// step of the search.
		// locate the correct item from list and set the value in contextObject
		if( ( contextObject instanceof PropertyValueSetting) && ((PropertyValueSetting)contextObject).isValueList() && (indexTypePredicate == true))
		{				
				// contextObject is a list and index search is requested
				List indexedList = (List)((PropertyValueSetting)contextObject).getValue();
				int index = (int)numberLiteral.num()-1;
				// XPath indexes are 1-based, so lists[2] reads element 1 of the backing list. The
				// literal is truncated to int, so [2.7] also reads element 1. An index outside the
				// list finds nothing.
				resultObject = (index >= 0 && index < indexedList.size()) ? indexedList.get(index) : null;
				if( resultObject instanceof DataObject)
				{
					 // An indexed DataObject is rebound to its containment slot in the container,
					 // so later updates go through the right property bag.
					 PropertyImpl sdoProperty = (PropertyImpl)((DataObject) resultObject).getContainmentProperty();
					 PropertyItem propertyBag = ((DataObjectImpl)((DataObject) resultObject).getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
					 resultObject = new PropertyValueSetting( propertyBag, resultObject);
				}
				
				if( resultObject == null)
				{
					// Empty list
					// Set the result object with empty list will return another empty list to client
					// 
					((PropertyValueSetting)contextObject).setValue(resultObject);
					// A null item turns the whole context into an empty value, so the caller gets
					// an empty setting back rather than null.
					resultObject = contextObject;
				}
				else
					// The indexed item becomes the new context
					contextObject = resultObject;
				
				// Reset the index flag
				indexTypePredicate = false;			
		}
		// check if it is binary operation
		else if( isBinaryOperation && (operation != null) )
		{
			// If binary operation, then firstOperand is not null 
			// So firstOperand must be a property name
			if( firstOperand != null)
			{
			    // It is not an index type predicate ( ex lists[2] )
			    // so it's going to be some kind of equal operation 
			    // Test if it is a "Equals" operation. For the moment returns either contextObject or null
			    if( operation instanceof Equals)
			    {
			    	// it is equal operation
			    	// firstOperand has the name	    	
			    	// For each item from the (valuelist)contextObject, we look into 
			    	// firstOperand property name and retrieve the value. If the value ==  numberLiteral.num(), 
			    	// we retrieve the corresponding dataobject from the list and set in resultObject.
			    	// Else resultObject is null
			    	
			    	if(((PropertyValueSetting)contextObject).isValueList())
			    	{
			    		// resultList stays null when no item matches. contextObject then becomes
			    		// null, and the next visit returns false at its null check.
			    		ArrayList resultList = null;
			    		PropertyItem propertyBag = null;

			    		// Get the list of sdo object ( dataobjects) from the setting
				    	for( int cntr=0; cntr<((List)((PropertyValueSetting)contextObject).getValue()).size(); cntr++)
				    	{
				    		DataObject doItem =  (DataObject)((List)((PropertyValueSetting)contextObject).getValue()).get(cntr);
				    		// Get the property of the object that is evaluated for equality check (ex. name = 'fish')
				    		int val = doItem.getInt(doItem.getInstanceProperty(firstOperand));
				    		
				    		// The int property value is widened to double for the comparison. A
				    		// literal of 3 matches a value of 3, but a literal of 3.5 never
				    		// matches any int.
				    		if( val == numberLiteral.num())
				    		{			    		
				    			// If matches, then save in the list
				    			if( resultList == null )
				    			{
				    				// Initialize the list variable
				    				resultList = new ArrayList();
				    			}
				    			PropertyImpl sdoProperty = (PropertyImpl)doItem.getContainmentProperty();
				    			propertyBag = ((DataObjectImpl)doItem.getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
				    			resultList.add(doItem);
				    		}
				    	}
						// Now assign list to resultObject; like the string branch, the matches
						// stay one setting, so a further predicate or step reads all of them
				    	contextObject = (resultList == null) ? null : new PropertyValueSetting(propertyBag, resultList);
						resultObject = contextObject;
			    	}	
			    	// contextObject is a DataObject type
			    	// Handle the case when the input is a DataObject
			    	else if( contextObject instanceof PropertyValueSetting )
			    	{
			    		// A setting with no value passes through unchanged, and returning true
			    		// lets the walk go on.
			    		if(( (PropertyValueSetting)contextObject).getValue() == null)
			    		{
				    		resultObject = contextObject;
			    			return true;
			    		}
			    		
			    		DataObject doItem = (DataObject)((PropertyValueSetting)contextObject).getValue();
			    		// Get the property of the object that is evaluated for equality check (ex. name = 'fish')
			    		int val = doItem.getInt(doItem.getInstanceProperty(firstOperand));
			    		// This is the same widening rule as in the list branch. On a mismatch the
			    		// context becomes null, which ends later steps.
			    		if( val == numberLiteral.num())
			    		{						
							// convert this to (object,propertybag)
			    			PropertyImpl sdoProperty = (PropertyImpl)doItem.getContainmentProperty();
			    			PropertyItem propertyBag = ((DataObjectImpl)doItem.getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
							contextObject = new PropertyValueSetting( propertyBag, doItem); 
							resultObject = contextObject;
			    		}
			    		else
			    		{
			    			// NO match here
			    			contextObject = null;
			    			resultObject = contextObject;
			    		}			    		 
			    	}
			    }
			    
			    // The flags are cleared only after a literal has used firstOperand. Later name
			    // steps then walk the tree again instead of being stored as operands.
			    isBinaryOperation = false;
			    operation = null;
			}
		}
			
		return super.visitNumberLiteral(owner, numberLiteral);
	}
	
	@Override
	public boolean visitPredicate(ExpressionOwner owner, Expression predicate)
	{	
        // This is needed because if there is predicate, then we need to get
        // all the list before actually applying the predicate [i]
		// For eg [2], the source tree walker may give on child while we anticipate 
		// all childs in the list
		if( predicate.isStableNumber() == true)
		// It is an index type predicate ( i.e. list[2])
		indexTypePredicate = true;
		else
		indexTypePredicate = false;
				
		return super.visitPredicate(owner, predicate);
	}

	/**
	 * This method is what the visitor invokes for moving along the axis.
	 * The contextObject is updated with the result of each step.
	 */
	public boolean visitStep(ExpressionOwner owner, NodeTest nodeTest)
	{
		String strPropertyName = nodeTest.getLocalName();
		resultObject = null;
		List decendents = new ArrayList();
		
		// If propertyName is eq "", then take it as dot query
		// In this case the object comming from the context is DataObject
		// So assign it as resultObject and travers down
		if( strPropertyName.equals(""))
		{
			// If the dot points to different elements, then 
			// We need to get the property name from the containment property of that object
			// So that we don't break the property binding path during dynamic rebinding
			if( contextObject instanceof DataObject)
			{
				PropertyImpl sdoProperty = (PropertyImpl)((DataObject) contextObject).getContainmentProperty();
				PropertyItem propertyBag = null;

				if( sdoProperty != null)
				{
					// A DataObject without a container is a root. It gets a null property bag even
					// though it has a containment property.
					if( ((DataObjectImpl)contextObject).getContainer() == null)
					{
						// No need to set this dataobject with any property bag
						propertyBag = null;
					}
					else
						propertyBag = ((DataObjectImpl)((DataObjectImpl)contextObject).getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
				}


				resultObject = new PropertyValueSetting( propertyBag, contextObject);
				contextObject = resultObject;

				return true;
			}
			else
			{
				// it is already PropertyValueSetting and so return true from here
				return true;
			}
		}
		
		// Go ahead only when propertyName is not null and the search type is not binary type of search
		if( (strPropertyName != null) && !isBinaryOperation)
		{
			// Check if input (to this method) is null and return back
			if( contextObject == null)
			{
				resultObject = contextObject;
				return false;
			}
			
			// Convert DataObject type to PropertyValueSetting type
			if( contextObject instanceof DataObject )
			{
				// Wrapping with a null bag lets everything below handle only PropertyValueSetting
				// or List contexts.
				contextObject = new PropertyValueSetting(null, contextObject);
			}
			// Get the object from the incoming PropertyValueSetting object
			// And act only if it is DataObject type

			if( (( ( contextObject instanceof PropertyValueSetting) && (((PropertyValueSetting)contextObject).isValueDataObject())) )	|| ( (( contextObject instanceof List ) &&  (((PropertyValueSetting)((List)contextObject).get(0)).getValue() instanceof DataObject ) )) )
			{
				// This input is a DataObject

				if( contextObject instanceof List )
				{
					// Only the first element of a List context is used. Any further elements are
					// dropped for this step.
					contextObject = (PropertyValueSetting)((List)contextObject).get(0);
				}
				
				// In case of descendant-or-self axis, collect all the decendents with their property bag
				if( ((owner instanceof AxesWalker) && ((((AxesWalker) owner).getAxis() == Axis.DESCENDANTORSELF) || ((AxesWalker) owner).getAxis() == Axis.DESCENDANTSFROMROOT) ) )
				{
					findAllDecendents(((DataObject)((PropertyValueSetting)contextObject).getValue()), strPropertyName, decendents);
					contextObject = new PropertyValueSetting( null, decendents);
				}	
				else if( (nodeTest instanceof DescendantIterator) && ((((DescendantIterator) nodeTest).getAxis() == Axis.DESCENDANTORSELF) || ((DescendantIterator) nodeTest).getAxis() == Axis.DESCENDANTSFROMROOT))
				{
					findAllDecendents(((DataObject)((PropertyValueSetting)contextObject).getValue()), strPropertyName, decendents);
					contextObject = new PropertyValueSetting( null, decendents);
					resultObject = contextObject;
				}
				else if( (nodeTest instanceof AxesWalker) && (((AxesWalker) nodeTest).getAxis() == Axis.PARENT))  // Parent 
				{
					contextObject = findParent(((PropertyValueSetting)contextObject).getValue());								
					resultObject = contextObject;
				}
				else
				{
					// Get the data Object from context object
					DataObject doItem = (DataObject)((PropertyValueSetting)contextObject).getValue(); 
					PropertyImpl sdoProperty = (PropertyImpl)doItem.getInstanceProperty(strPropertyName);
					
					if( sdoProperty != null)
					{
						// The following call will have property bag since it belongs to instance object
						PropertyItem propertyBag = ((DataObjectImpl)doItem).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
						// The property's current value becomes the new context, together with the
						// bag that owns it.
						contextObject = new PropertyValueSetting( propertyBag, propertyBag.getValue() );
					}
					else
						contextObject = resultObject;
				}
				
				resultObject = contextObject;
			}
			else if( (((contextObject instanceof PropertyValueSetting) && (((PropertyValueSetting)contextObject).isValueList())) )	|| contextObject instanceof List) 
			{				
				List listOfContextObject = null;
							
				if( contextObject instanceof List )
				{
					// Check to see the containing type of this list
					PropertyValueSetting ps = ((PropertyValueSetting)((List)contextObject).get(0));
					listOfContextObject =  (List)ps.getValue();
				}
				else
					listOfContextObject =  (List)((PropertyValueSetting)contextObject).getValue();
				
				ArrayList listOfResultObject = null;
			    PropertyItem propertyBag =  null;
				
				for( int cntr=0; cntr<listOfContextObject.size(); cntr++)
				{
					if( listOfResultObject == null)
					{
						listOfResultObject = new ArrayList();
					}
					
					// Now update the resultObject with actual value in the PropertyBag from this context Object
					// Again take care of decendent-or-self operation
	        		if( (owner instanceof AxesWalker) && ((((AxesWalker) owner).getAxis() == Axis.DESCENDANTORSELF) || ((AxesWalker) owner).getAxis() == Axis.DESCENDANTSFROMROOT) ) // Decendent or self
					{
						 // Get the actual DataObject here
	    				 DataObject doItem = (DataObject)(listOfContextObject.get(cntr)); 
	    				 // each item collects its own descendants
	    				 decendents.clear();
	    				 findAllDecendents(doItem, strPropertyName, decendents);
	    				 listOfResultObject.addAll(decendents);
					}
					else if( (nodeTest instanceof AxesWalker) && (((AxesWalker) nodeTest).getAxis() == Axis.PARENT))  // Parent for list type of object 
					{
	    				 // Get the actual DataObject here
	    				 DataObject doItem = (DataObject)(listOfContextObject.get(cntr)); 	    				 
	    				 Object parent = findParent(doItem);
	    				 // each parent is listed once, as XPath keeps a node once
	    				 Object parentObject = ((PropertyValueSetting)parent).getValue();
	    				 if (!listOfResultObject.contains(parentObject))
	    					 listOfResultObject.add(parentObject);
	    				 //Get the property and property bag
	    				 if( (listOfResultObject != null) && (listOfResultObject.size() != 0))
	    				 {
							// The following call will have property bag since it belongs to instance object
							PropertyImpl sdoProperty = (PropertyImpl)doItem.getInstanceProperty(strPropertyName);

							if( sdoProperty != null)
							{
								propertyBag = ((DataObjectImpl)doItem).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
								contextObject = new PropertyValueSetting( propertyBag, parent); 
							}
	    				 }
					}
					else // Not a descendent-or-self
					{
		        		// At this point, contextObject will have either list of PropertyValueSetting or values					
						if(  listOfContextObject.get(cntr) instanceof DataObject)
						{
			   				 // Get the actual DataObject here
			   				 DataObject doItem = (DataObject)(listOfContextObject.get(cntr)); 	    				 
							 // The following call will have property bag since it belongs to instance object
							 PropertyImpl sdoProperty = (PropertyImpl)doItem.getInstanceProperty(strPropertyName);
							 // A DataObject that does not declare strPropertyName adds nothing. The
							 // value of that property is added as it is, so a list-valued property
							 // adds one nested List.
							 if( sdoProperty != null)
							 {
								 propertyBag = ((DataObjectImpl)doItem).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
								 listOfResultObject.add(propertyBag.getValue());
							 }
						}
						else 
						{
							// listOfContext is again a list; possible internal list
							// we need to pop out until datobject appears
							propertyBag = resolveInternalList((List)listOfContextObject.get(cntr) , listOfResultObject, strPropertyName);
						}
					}
				}

				// Then this List is converted into a PropertyValueSetting
				// Here we may set null property bag since it is given to client world
				if( (listOfResultObject != null) && (listOfResultObject.size() != 0))
					contextObject = new PropertyValueSetting( propertyBag, listOfResultObject); 
				else if( listOfResultObject != null)
					// no item gave a value, so the step finds nothing
					contextObject = null;
				
				resultObject = contextObject;
			}
		}
		else if( isBinaryOperation )
		{
			// Store away the property name of this name test in "firstOperand"
			// for further processing in visitNumberLiteral
			firstOperand = nodeTest.getLocalName();
		}
		
		return true;
	}

	/**
	 * This walks arbitrarily nested lists depth-first and adds the named property value of every
	 * DataObject it meets to listOfResultObject. Bags found in nested calls are not returned; only
	 * the last one found at this level is.
	 */
	private PropertyItem resolveInternalList(List listOfContextObject, List listOfResultObject, String strPropertyName)
	{
		    PropertyItem propertyBag = null;
			Iterator listItr = listOfContextObject.iterator();	
			while( listItr.hasNext())
			{
				Object lObject = listItr.next();
				if( lObject instanceof List )
				{
					// Again list
					resolveInternalList((List)lObject , listOfResultObject, strPropertyName);
				}
				
				if( lObject instanceof DataObject)
				{
   				 // Get the actual DataObject here
   					  DataObject doItem = (DataObject)lObject; 	    				 
					 // The following call will have property bag since it belongs to instance object
					 PropertyImpl sdoProperty = (PropertyImpl)doItem.getInstanceProperty(strPropertyName);
					 if( sdoProperty != null)
					 {
						 propertyBag = ((DataObjectImpl)doItem).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
						 listOfResultObject.add(propertyBag.getValue());
					 }
				}
			}
			return propertyBag;
	}
	
	@Override
	public boolean visitStringLiteral(ExpressionOwner owner, XString stringLiteral)
	{		
		// Set result before start
		resultObject = null;
			
		// Check if it is binary operation
		if( isBinaryOperation && (operation != null) )
		{
			// If binary operation, then firstOperand is not null 
			// So firstOperand must be a property name
			if( firstOperand != null)
			{
			    // Test if it is a "Equals" operation. 
			    if( operation instanceof Equals)
			    {
			    	// it is equal operation
			    	// firstOperand has the name

			    	// For each item from the (valuelist)contextObject, we look into 
			    	// firstOperand property name and retrieve the value. If the value ==  stringLiteral.str(), 
			    	// we retrieve the corresponding dataobject from the list and set in resultObject.
			    	// Else resultObject is null
			    	if( contextObject == null)
			    	{
			    		resultObject = contextObject;
			    		return false;
			    	}
			    	
			    	if( ( contextObject instanceof PropertyValueSetting) && ((PropertyValueSetting)contextObject).isValueList())
			    	{

			    		ArrayList resultList = null;
			    		PropertyItem propertyBag= null;
				    	for( int cntr=0; cntr<((List)((PropertyValueSetting)contextObject).getValue()).size(); cntr++)
				    	{
				    		DataObject doItem =  (DataObject)((List)((PropertyValueSetting)contextObject).getValue()).get(cntr);
				    		// Get the property of the object that is evaluated for equality check (ex. name = 'fish')
				    		String val = doItem.getString(doItem.getInstanceProperty(firstOperand));
				    		
				    		// A property with no value never matches, even against an empty
				    		// literal.
				    		if( val != null)
				    		{
					    		if( val.equals(stringLiteral.str()))
					    		{
					    			// If matches, then save in the list
					    			if( resultList == null )
					    			{
					    				// Initialize the list variable
					    				resultList = new ArrayList();
					    			}
					    			PropertyImpl sdoProperty = (PropertyImpl)doItem.getContainmentProperty();
					    			propertyBag = ((DataObjectImpl)doItem.getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
					    			// Matches are stored as raw DataObjects, whereas the numeric
					    			// branch wraps each one in a PropertyValueSetting. Only the
					    			// bag of the last match is kept for the whole list.
					    			resultList.add(doItem);
					    		}
				    		}
				    	}
						// Now assign list to resultObject
						contextObject = new PropertyValueSetting(propertyBag, resultList);
						resultObject = contextObject;
			    	}	
			    	// contextObject is a DataObject type
			    	// Handle the case when the input is a DataObject
			    	else if( (contextObject instanceof PropertyValueSetting) && ((PropertyValueSetting)contextObject).isValueDataObject() )
			    	{
			    		DataObject doItem = (DataObject)((PropertyValueSetting)contextObject).getValue();
			    		// Get the property of the object that is evaluated for equality check (ex. name = 'fish')
			    		String val = doItem.getString(doItem.getInstanceProperty(firstOperand));
			    		if( val != null)
			    		{
				    		if( val.equals(stringLiteral.str()))
				    		{						
				    			PropertyImpl sdoProperty = (PropertyImpl)doItem.getContainmentProperty();
				    			// The bag is looked up on the container, as in the numeric branch.
				    			PropertyItem propertyBag = ((DataObjectImpl)doItem.getContainer()).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
								// convert this to (object,propertybag)
								contextObject = new PropertyValueSetting( propertyBag, doItem);
				    			resultObject = contextObject;
				    		}
				    		else
				    		{
				    			// NO match here
				    			contextObject = null;
				    			resultObject = contextObject;
				    		}
			    		}
			    		else
			    		{
			    			// NO match here
			    			contextObject = null;
			    			resultObject = contextObject;
			    		}
			    		 
			    	}
			    }
			    
			    isBinaryOperation = false;
			    operation = null;
			}
		}
		
		return super.visitStringLiteral(owner, stringLiteral);
	}

	@Override
	public boolean visitUnaryOperation(ExpressionOwner owner, UnaryOperation unaryOperation)
	{
		return super.visitUnaryOperation(owner, unaryOperation);
	}

	@Override
	public boolean visitUnionPath(ExpressionOwner owner, UnionPathIterator unionPath)
	{
		return super.visitUnionPath(owner, unionPath);
	}

	@Override
	public boolean visitUnionPattern(ExpressionOwner owner, UnionPattern unionPattern)
	{
		return super.visitUnionPattern(owner, unionPattern);
	}

	@Override
	public boolean visitVariableRef(ExpressionOwner owner, Variable variable)
	{
		return super.visitVariableRef(owner, variable);
	}

	/**
	 * This holds the last step's result, which is null when a step or comparison matched nothing.
	 */
	public Object getResultObject()
	{
		return resultObject;
	}

	private void findAllDecendents( DataObject dataObject, String strPropName, List decendents)
	{
		// Reassigning the parameter only changes the local reference. The caller still sees its
		// own list, so callers pass a non-null list.
		if(decendents == null)
		{
			decendents = new ArrayList();
		}

		List dataObjectProps = dataObject.getInstanceProperties();

		for(	Iterator iterator = dataObjectProps.iterator();
				iterator.hasNext(); )
		{
			PropertyImpl propObject = (PropertyImpl)iterator.next();
			// Get the list of value
			Object decendantValue = dataObject.get(propObject);

			if( propObject.getName().equals(strPropName) && (decendantValue != null) )
			{
				// Matching list values are flattened into decendents. An empty list is added as a
				// single element.
				if(( decendantValue instanceof List) && (!((List)decendantValue).isEmpty()))
					decendents.addAll( (List)decendantValue);
				else 
					decendents.add(decendantValue);				
			}
			// The match is added before its subtree is searched, so results are in document
			// (pre-order) order. For example, a/b/a yields the outer a first.
			if( decendantValue instanceof DataObject)
			{
				findAllDecendents( (DataObject)decendantValue, strPropName, decendents);
			}
			else if( decendantValue instanceof List)
			{
				Iterator itr = ((List)decendantValue).iterator();
				while( itr.hasNext())
				{
					Object tempObject = itr.next();
					
					if( tempObject instanceof DataObject)
						findAllDecendents( (DataObject)tempObject, strPropName, decendents);
				}
			}			
		}
	}

	private Object findParent( Object dataObject)
	{
		DataObject parentDataObject;
		PropertyImpl sdoProperty;
		
		// For a list, the parent is the container of its first element. That container's own
		// containment property supplies the bag, so the container must not be a root.
		if( (dataObject instanceof PropertyValueSetting) && ((PropertyValueSetting)dataObject).isValueList())
		{
			// Handle it from here : dataObject = PropertyValueSetting
			List list =  (List)((PropertyValueSetting)dataObject).getValue();
			DataObject tempDataObject = (DataObject)list.get(0);
			parentDataObject = tempDataObject.getContainer();
			sdoProperty = (PropertyImpl)parentDataObject.getContainmentProperty();
			PropertyItem propertyBag = ((DataObjectImpl)parentDataObject).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
			return new PropertyValueSetting( propertyBag, parentDataObject);
		}
		else
			// Handle it from here : dataObject = DataObject
			parentDataObject = ((DataObject)dataObject).getContainer();
			// For a single object, the bag is found on the parent using the child's containment
			// property. This binds the result to the slot that holds the child.
			sdoProperty = (PropertyImpl)((DataObject)dataObject).getContainmentProperty();
			{
				PropertyItem propertyBag = ((DataObjectImpl)parentDataObject).getPropertyItem(sdoProperty.getName(), sdoProperty.getPropertyTargetNamespace());
				return new PropertyValueSetting(propertyBag,parentDataObject);
			}		
	}

}
