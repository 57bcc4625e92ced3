/*
 * Builds one Castor XML Schema from a list of SDO types: each type whose namespace is not among
 * the given imports gets a global element and a complex type named after it with a Type suffix.
 * The complex type is filled from the declared properties, with element properties going into a
 * group and attribute properties becoming string attributes. Property types that are not data
 * types are visited recursively, and a check on existing complex type names stops that recursion
 * on repeated or cyclic types. Prefixes met while linking element types are collected and declared
 * as namespaces at the end. Each instance keeps its state across calls, so a second generate call
 * adds to the same Schema.
 */
package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.AbstractTypeImpl;
import com.zallador.sdo.impl.PropertyImpl;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SchemaException;
import org.exolab.castor.xml.schema.SimpleTypesFactory;

/**
* {@link SchemaBuilder} provide utility to generate XML Schema (XSD) from SDO Types.
*/
public class SchemaBuilder
{
    
    /**
     * XMLSchema {@link Schema}
     */
    private Schema schema=null;

    /**
     * Maps a default prefix, possibly null, to the last type referenced under it; it is read by
     * addNamespacesInSchema only after all types are processed, so a later type with the same
     * prefix replaces an earlier one.
     */
    private Map typesWithPrefixes;
    /**
     * List of defined SDO types
     */

    private List definedSDOTypes = null;
    /**
     * Set by generateSchema before any type is visited and not null after that; the private
     * methods read it to skip types whose URI belongs to an imported schema.
     */
    private Map namespaceToSchemaLocation = null;
    /**
     * Constructs new instance of {@link SchemaBuilder}
     * 
     */
    private SchemaBuilder()
    {
        schema = new Schema();
        definedSDOTypes = new ArrayList();
        typesWithPrefixes = new HashMap();
    }
    
    
    /**
     * Return an instance of {@link SchemaBuilder}
     * 
     * @return {@link SchemaBuilder}
     */
    public static SchemaBuilder newInstance()
    {
        return new SchemaBuilder();
    }

    
    /**
     * Generate XMLSchema from given SDO Types.
     * 
     * @param types
     *        list of {@link Type}
     * @param namespaceToSchemaLocation
     *        namespace to schema location map of imported schemas
     * @return {@link Schema}
     */
    public Schema generate(List types, Map namespaceToSchemaLocation)
    {
    	// Each entry becomes an empty Schema carrying only a target namespace and location,
    	// registered as an import; a failing import is printed and the loop goes on with the
    	// remaining entries.
    	if(namespaceToSchemaLocation != null)
    	{
    		Set keySet = namespaceToSchemaLocation.keySet();
    		Iterator keyIterator = keySet.iterator();
    		while(keyIterator.hasNext())
    		{
    			String key = (String)keyIterator.next();
    			String schemaLocation = (String) namespaceToSchemaLocation.get(key);
    			Schema importedSchema =new Schema();
    			importedSchema.setTargetNamespace(key);
    			importedSchema.setSchemaLocation(schemaLocation);
    			try {
					schema.addImportedSchema(importedSchema);
				} catch (SchemaException e) {
					e.printStackTrace();
				}
    		}
    	}
        return generateSchema( types, namespaceToSchemaLocation);
    }
    private Schema generateSchema( List types,Map namespaceToSchemaLocation)
    {
    	// A null map is replaced by an empty one, so the containsKey checks here and in the
    	// private methods never see null.
    	if( namespaceToSchemaLocation == null )
        {
        	namespaceToSchemaLocation = new HashMap();
        }
    	this.namespaceToSchemaLocation = namespaceToSchemaLocation;
    	Iterator typesIterator = types.iterator();
    	while(typesIterator.hasNext())
    	{
    		Type type = (Type)typesIterator.next();
    		// Types whose URI is an imported namespace are skipped entirely, so they get neither a
    		// global element nor a complex type.
    		if(namespaceToSchemaLocation != null && namespaceToSchemaLocation.containsKey(type.getURI()))
    			continue;
    		// The global element points at a fresh ComplexType that only carries the name, e.g.
    		// type Order gives element Order of type OrderType; the ComplexType with that name is
    		// added to the schema by addComplexType.
    		ElementDecl element = new ElementDecl(schema);
    		element.setName(type.getName());
    		ComplexType temptype = new ComplexType(schema);
    		temptype.setName(type.getName()+"Type");
    		element.setType(temptype);
    		    		
    		try{
    			schema.addElementDecl(element);
    		}catch(SchemaException e)
    		{
    			e.printStackTrace();
    		}
    		
    		if(!namespaceToSchemaLocation.containsKey(type.getURI()))	
    			generateSchema( type);
    	}
       

    	// Runs after every type, so prefixes collected while linking element types are declared
    	// once all are known.
    	addNamespacesInSchema();
        return schema;
        
    }
    /**
     * Declares each collected type's default prefix for its URI; entries whose type has no default
     * prefix, including any stored under a null key, are left out.
     */
    private void addNamespacesInSchema()
    {
    	Iterator iterator = typesWithPrefixes.keySet().iterator();
    	while(iterator.hasNext())
    	{
    		String key = (String)iterator.next();
    		Type type = (Type) typesWithPrefixes.get(key);
    		if(((AbstractTypeImpl)type).getDefaultPrefix() != null)
    		schema.addNamespace(((AbstractTypeImpl)type).getDefaultPrefix(), type.getURI());
    	}
    	
    }
    /**
     * Called for each top-level type and again for each non-data property type; it moves the
     * target namespace to local types and builds complex types for non-data ones.
     */
    private void generateSchema(Type type) 
    {
    	if(!namespaceToSchemaLocation.containsKey(type.getURI()))	
    	{
    		// Each call sets the target namespace again, so the URI of the last local type visited
    		// wins.
    		schema.setTargetNamespace(type.getURI());
    		// a type without namespace has no default namespace to declare
    		if(type.getURI() != null)
    		schema.addNamespace("",type.getURI());
    	}
    	if(!type.isDataType() )
    	{
    		if(!namespaceToSchemaLocation.containsKey(type.getURI()))	
    		addComplexType(type);
    	}
    }

    /**
     * Creates and registers the complex type for an SDO type, then walks its declared properties
     * and recurses into their non-data types.
     */
    private void addComplexType(Type complexSDOType)
    {

        
        
    	// A type is skipped when a type with the same name exists; a type whose global element
    	// names it gets its own complex type even when another has the same property names.
    	if(schema.getComplexType(complexSDOType.getName()) != null)
    	{
            return ;
        }

    	// The complex type is added to the schema before its properties are walked, so when a
    	// property leads back to this type, directly or through a cycle, this check returns at
    	// once and the recursion ends.
    	if(complexTypeAddedInSchema(complexSDOType.getName()+"Type"))
    		return;        
    	ComplexType complexType = schema.createComplexType();
    	complexType.setName(complexSDOType.getName()+"Type");
    	if(complexSDOType.isAbstract())
    		complexType.setAbstract(true);

    	Group group = null;
    	
    	try{
    		schema.addComplexType(complexType);
    		// Recorded before the properties are processed, so getDefinedType can already match
    		// this type while its own properties are being linked.
    		definedSDOTypes.add(complexSDOType);
    		// A group is made only when at least one property is an element; a type with only
    		// attributes or no properties gets none, and then no element is ever added to a group.
    		if(!allAttrProperties(complexSDOType))
    		{
    			group = new Group();
    			complexType.addGroup(group);
    		}
    	}catch(SchemaException e)
    	{
    		e.printStackTrace();
    	}

    	
    	
        List properties = complexSDOType.getDeclaredProperties();
        Iterator it = properties.iterator();
        while(it.hasNext()) 
        {
        	PropertyImpl property = (PropertyImpl) it.next();
        	
        	// Each property becomes either an element in the group or, unless it is an attribute
        	// named xmlns, a string attribute; an xmlns attribute gets no declaration at all.
        	if(!property.isAttribute())
        	{
        		addElementInComplexType(complexType,property,group);
        	}
        	else if(property.isAttribute() && !property.getName().equals("xmlns"))
        	{
        		addAttributeInComplexType( complexType,property,group);
        	}
        	// Recursion happens for element and attribute properties alike whenever their type is
        	// not a data type, after the property itself is declared.
        	Type typeOfProperty = property.getType();
        	if (!typeOfProperty.isDataType()) {
        		generateSchema(typeOfProperty);
        	} 
            
        }
     }

    
    /**
     * Declares a string-typed attribute whatever the property's SDO type is; a second property
     * with the same name is ignored and the first declaration remains.
     */
    private void addAttributeInComplexType(ComplexType complexType, Property property,Group group)
    {
    	
    	if(complexType.getAttributeDecl(property.getName())!=null)
    		return;
    	
    	AttributeDecl attribute = complexType.createAttributeDecl(property.getName());
        SimpleTypesFactory simpleTypeFactory = new SimpleTypesFactory();
        attribute.setSimpleType(simpleTypeFactory.getBuiltInType("string"));
        complexType.addAttributeDecl(attribute);   
        
    }

    
    /**
     * Data-type properties become the built-in string type, others reference a complex type by
     * name, and the element is appended to the type's group.
     */
    private void addElementInComplexType(ComplexType complexType, Property property,Group group) {
        ElementDecl element = new ElementDecl(schema);
        element.setName(property.getName());
    	
		// -1 is Castor's marker for unbounded maxOccurs.
		if(property.isMany())
			element.setMaxOccurs(-1);
		
		if(property.isNullable())
			element.setNillable(true);
		
    	if(!property.getType().isDataType())
    	{
    		// A previously defined type with the same property names in the same order stands in
    		// for the property type; e.g. a property of type Buyer with properties name and id
    		// refers to CustomerType when Customer, with name and id, was defined first.
    		Type definedType =getDefinedType(property.getType()); 
    		if(definedType != null)
    		{	
    			String prefix = ((AbstractTypeImpl)definedType).getDefaultPrefix();
    			
    			ComplexType temptype = new ComplexType(schema);
    			// A qualified name is used only when the type has a default prefix and imports
    			// were passed in; e.g. prefix po and type Item give po:ItemType in that case and
    			// ItemType otherwise.
    			if(prefix != null && !namespaceToSchemaLocation.isEmpty())
    			{
    					// Castor resolves the prefix of the name at once, so it is declared first.
    					schema.addNamespace(prefix, definedType.getURI());
    					typesWithPrefixes.put(prefix, definedType);
    					temptype.setName(prefix+":"+definedType.getName()+"Type");
    		    		element.setType(temptype);
    			}else
    			{
    				// The type is still recorded under its prefix, which may be null, so
    				// addNamespacesInSchema can declare it later.
    				typesWithPrefixes.put(prefix, definedType);
    				temptype.setName(definedType.getName()+"Type");
    				element.setType(temptype);
    			}
    		}else
    		{
    			// Same naming rules as above, applied to the property type itself because no
    			// defined type matched.
    			ComplexType temptype = new ComplexType(schema);
    			String prefix = ((AbstractTypeImpl)property.getType()).getDefaultPrefix();
    			if(prefix != null && !namespaceToSchemaLocation.isEmpty())
    			{
    					schema.addNamespace(prefix, property.getType().getURI());
    					typesWithPrefixes.put(prefix, property.getType());
    					temptype.setName(prefix+":"+property.getType().getName()+"Type");
    		    		element.setType(temptype);
    			}else
    			{
    				typesWithPrefixes.put(prefix, property.getType());
    				temptype.setName(property.getType().getName()+"Type");
    				element.setType(temptype);
    			}
    		}
    		
    	}
    	else
    	{

			// Every data-type property is written as the built-in string type regardless of its
			// SDO data type.
			SimpleTypesFactory simpleTypes = new SimpleTypesFactory();
			element.setType(simpleTypes.getBuiltInType("string" ));
			
    	}	
    	try{
         	group.addElementDecl(element);
         }catch(SchemaException e)
         {
         	e.printStackTrace();
         }
 		
	}

	/**
     * Check if given complex type is defined previously. If yes return defined type otherwise null.
     * 
     * @param SDOType
     *        {@link Type}
     * @return {@link Type} if defined otherwise null
     */
    private Type getDefinedType(Type SDOType)
    {
        List properties = SDOType.getDeclaredProperties();
        // Scans in definition order and returns the first match, so among several matching types
        // the earliest defined wins; the property type itself matches when it was already defined.
        Iterator definedTypes = definedSDOTypes.iterator();
        while(definedTypes.hasNext())
        {
            Type type = (Type) definedTypes.next();
            if(arePropertiesSame(properties, type.getDeclaredProperties()))
            {
                return type;
            }
        }
        return null;
    }


    /**
     * Check if properties are same or not. return true if both are same otherwise false.
     * 
     * @param properties1
     *        List of properties
     * @param properties2
     *        List of properties
     * @return <tr>
     *         <ol>
     *         true if both are same
     *         </ol>
     *         <ol>
     *         false if both are different
     *         </ol>
     *         </tr>
     */
    private boolean arePropertiesSame(List properties1, List properties2)
    {

        // Only names and their order are compared, not property types; two empty lists count as
        // the same, and [name, id] against [id, name] is different.
        if(properties1.size() != properties2.size())
        {
            return false;
        }
        for(int i = 0; i < properties1.size(); i++)
        {
            Property property1 = (Property) properties1.get(i);
            Property property2 = (Property) properties2.get(i);
            
            if(! property1.getName().equals(property2.getName()))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Linear scan over every complex type in the schema, comparing exact names such as OrderType.
     */
    private boolean complexTypeAddedInSchema(String name)
    {
    	Collection complexTypes = schema.getComplexTypes();
    	Iterator iterator = complexTypes.iterator();
    	while(iterator.hasNext())
    	{
    		ComplexType complexType = (ComplexType)iterator.next();
    		if(complexType.getName().equals(name))
    		{
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Also true for a type with no declared properties, since the loop then never finds an element
     * property.
     */
    private boolean allAttrProperties(Type type)
    {
    	List properties = type.getDeclaredProperties();
    	Iterator iterator = properties.iterator();
    	while (iterator.hasNext())
    	{
    		PropertyImpl property = (PropertyImpl)iterator.next();
    		if(!property.isAttribute())
    			return false;
    	}
    	return true;
    }
    
}
