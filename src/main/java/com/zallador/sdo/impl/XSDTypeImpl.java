package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryModifier;
import com.zallador.sdo.impl.util.XSDSDOTypeMapper;

import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ContentType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Order;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleTypesFactory;
import org.exolab.castor.xml.schema.Wildcard;
import org.exolab.castor.xml.schema.XMLType;

/**
 * XSDTypeImpl represents the SDO implementation of an XSD type i.e. 
 * XMLType
 *
 */
public class XSDTypeImpl extends AbstractTypeImpl {

  private XMLType xmlType = null;

  private List allAnonymousTypes = new ArrayList();

  protected XSDTypeImpl(XMLType xmlType, HashMap partiallyCreatedSdoTypes, TypeRegistry registry) {
      this(xmlType, null, null, partiallyCreatedSdoTypes, registry);
  }

  protected XSDTypeImpl(String typeName, String namespaceURI, String prefix, Type baseType, boolean isAbstract, boolean isOpen, boolean isSequenced, XMLType castorType, TypeRegistry registry) {
    super(typeName, namespaceURI, prefix, baseType, isAbstract, isOpen, isSequenced, registry);
    this.xmlType = castorType;
  }

  protected XSDTypeImpl(XMLType xmlType, HashMap anonymousTypeNameSuffixMap, List globalTypeNameList, HashMap partiallyCreatedSdoTypes, TypeRegistry registry) {
    super(registry);
    this.xmlType = xmlType;

    name = xmlType.getName();
    isDataType = xmlType.isSimpleType();
    URI = xmlType.getSchema().getTargetNamespace();

    // a simple type from a schema without target namespace takes the namespace of the schema it is declared in
    if (xmlType.getSchema().getTargetNamespace() == null && xmlType.isSimpleType()){
      URI = xmlType.getSchema().getSchemaNamespace();
    }

    if (URI != null) {
        String tmpPrefix = xmlType.getSchema().getNamespaces().getNamespacePrefix(URI);
        defaultPrefix = ((tmpPrefix != null) && (tmpPrefix.equals(""))) ? null : tmpPrefix;
    }

    // A null map is replaced by a fresh one so nested constructions below always share one map for
    // this whole type tree.
    if (partiallyCreatedSdoTypes == null) {
      partiallyCreatedSdoTypes = new HashMap();
    }

    // Registering this type before its base types and properties are built lets a recursive
    // reference back to the same XMLType reuse this half-built instance instead of constructing
    // it again without end, and lets every later reference within the same define reuse it. The
    // map is keyed by the Castor XMLType object, so two distinct XMLType objects with equal names
    // still count as different entries.
    partiallyCreatedSdoTypes.put(this.xmlType, this);

    if (xmlType.isComplexType()) {
      // mixed content type
       ContentType contentType = ((ComplexType) xmlType).getContentType();

      if (contentType.getType() == ContentType.MIXED) {
        mixed = true;
      }

      isAbstract = ((ComplexType) xmlType).isAbstract();
      // mixed types and anyType are open and sequenced
      if((((ComplexType) xmlType).getContentType().getType() == ContentType.MIXED) || ((ComplexType) xmlType).isAnyType()) {
        isOpen = true;
        isSequenced = true;
      }
    }

    // Base types must be collected before the properties are built and before the instance class
    // is created, because the base chain can turn isOpen and isSequenced on, and the mixed flag
    // set above has to be known by then too.
    baseTypes = getAllBaseTypes(xmlType, new ArrayList(), anonymousTypeNameSuffixMap, globalTypeNameList, partiallyCreatedSdoTypes);
    super.setProperties(getProperties(xmlType, anonymousTypeNameSuffixMap, globalTypeNameList, partiallyCreatedSdoTypes));

    // check for mixed type must be done before this statement
    instanceClass = createInstanceClass();

    // complex types based on a data type get a "value" property holding their text
    if (!isDataType() && baseTypes.size() > 0) {
        // Only the nearest base at index 0 is checked; getAllBaseTypes adds base types from the
        // root of the hierarchy downward, so index 0 is the top-most ancestor that has a base of
        // its own.
        if (((Type) baseTypes.get(0)).isDataType()) {
            Type typeOfTextProperty = registry.getType("commonj.sdo", "String");
            PropertyImpl textProperty = new PropertyImpl("value", typeOfTextProperty, typeOfTextProperty, "commonj.sdo", null, false, false, false);
            textProperty.setContainingType(this);
            // The text property is added after setProperties, so a declared attribute or element
            // named "value" is overwritten by this entry.
            properties.put(textProperty.getName(), textProperty);
            if (registry.isCaseInsensitive()) {
                uppercaseProperties.put(textProperty.getName().toUpperCase(), textProperty.getName());
            }
        }

    }

  }

  /**
   * Walks the XSD derivation chain recursively, so the returned list runs from the top-most
   * ancestor to the direct base. For C extends B extends A, a call on C first recurses for B,
   * which recurses for A, then adds A's mapped type, then B's, giving [A, B]. A base type that
   * is already in the registry is taken from there. Open or sequenced ancestors make this type
   * open or sequenced as well.
   */
  private List getAllBaseTypes(XMLType xmlType, List baseTypes, HashMap anonymousTypeNameSuffixMap, List globalTypeNameList, HashMap partiallyCreatedSdoTypes) {

    if (baseTypes == null) {
      baseTypes = new ArrayList();
    }

    XMLType baseXMLType = xmlType.getBaseType();

    if (baseXMLType != null) {
      Type mappedType = ((TypeRegistryModifier)typeRegistry).getType(
          baseXMLType.getSchema().getTargetNamespace(),
          baseXMLType.getName());

      // a base type already in the registry is used as it is, mapped like a new one
      if (mappedType != null && mappedType.isDataType() && XSDSDOTypeMapper.getMappedSDOType(typeRegistry, mappedType) != null) {
        mappedType = XSDSDOTypeMapper.getMappedSDOType(typeRegistry, mappedType);
      }

      // check if sdo type exists
      if (mappedType == null) {

        XSDTypeImpl baseType = null;
        // check for recursive datatypes
        if (partiallyCreatedSdoTypes == null) {
          partiallyCreatedSdoTypes = new HashMap();
        }

        // A base type that is still being constructed higher up the call stack, or was built
        // earlier in the same define, is reused here, which breaks cycles in recursive type
        // definitions.
        if (partiallyCreatedSdoTypes.get(baseXMLType) != null) {
          baseType = (XSDTypeImpl) partiallyCreatedSdoTypes.get(baseXMLType);
        } else {

          baseType = new XSDTypeImpl(
              baseXMLType,
              anonymousTypeNameSuffixMap,
              globalTypeNameList,
              partiallyCreatedSdoTypes,
              typeRegistry);

          allAnonymousTypes.add(baseType);
          allAnonymousTypes.addAll(baseType.allAnonymousTypes);
        }

        // map the base type to the SDO type if it is an SDO mapped data type
        mappedType = baseType;
        // Simple types that map onto a built-in SDO type are replaced by that SDO type in the base
        // list, and its open and sequenced flags are the ones consulted below.
        if (baseType.isDataType && XSDSDOTypeMapper.getMappedSDOType(typeRegistry, baseType) != null) {
            mappedType = XSDSDOTypeMapper.getMappedSDOType(typeRegistry, baseType);
        }
      }

      // The recursion runs before this level's base is added, which is what puts ancestors first
      // in the list.
      baseTypes =
        getAllBaseTypes(
            baseXMLType,
            baseTypes,
            anonymousTypeNameSuffixMap,
            globalTypeNameList,
            partiallyCreatedSdoTypes);

      baseTypes.add(mappedType);

      // traversal up the hierarchy...other base types may be open. Use the mapped type to determine if the base XML type is open.
      if (mappedType != null && (mappedType.isOpen())) {
        isOpen = true;
      }

      // traversal up the hierarchy...other base types may be sequenced
      if (mappedType != null && mappedType.isSequenced()) {
        isSequenced = true;
      }
    }

    return baseTypes;
  }

  /**
   * Builds the property map for a complex type: attributes first, then elements from the content
   * groups. The LinkedHashMap keeps declaration order. A later declaration with the same name
   * replaces an earlier one, but it keeps the earlier one's position in the order. Simple types
   * return an empty map.
   */
  private Map getProperties(
	    XMLType xmlType,
	    HashMap anonymousTypeNameSuffixMap,
	    List globalTypeNameList,
	    HashMap partiallyCreatedSdoTypes) {
		    
	    Map propertiesMap = new LinkedHashMap();

	    if (xmlType.isComplexType()) {

	      Enumeration attributeEnum = ((ComplexType) xmlType).getAttributeDecls();

	      while (attributeEnum.hasMoreElements()) {
	        Object obj = attributeEnum.nextElement();
	        if (obj instanceof AttributeDecl) {
	          AttributeDecl attrDecl = (AttributeDecl) obj;
	          XMLType attributeType = attrDecl.getSimpleType();
	          // untyped attributes fall back to a built-in type
	          if(attributeType == null){
	        	  SimpleTypesFactory simpleTypeFactory = new SimpleTypesFactory(); 
	        	  // The built-in string type is used for attributes that have no declared simple
	        	  // type.
	        	  attributeType = simpleTypeFactory.getBuiltInType(simpleTypeFactory.getBuiltInTypeName(SimpleTypesFactory.STRING_TYPE));
	          }

	          // For an attribute reference, the referenced declaration's type, when it has one,
	          // replaces both the declared type and the fallback chosen above.
	          if (attrDecl.isReference() && attrDecl.getReference().getSimpleType() != null) { // referenced attribute declaration
	            attributeType = attrDecl.getReference().getSimpleType();
	          }

	          //setting the anonymous type names
	          if (attributeType.getName() == null) {
	            String typeTargetNamespace = (attributeType.getSchema().getTargetNamespace() == null) ?
	              attributeType.getSchema().getSchemaNamespace() :
	              attributeType.getSchema().getTargetNamespace();

	            boolean globalTypeExist =
	              XSDHelperImpl.checkGlobalTypeExists(
	                  attrDecl.getName(),
	                  typeTargetNamespace,
	                  globalTypeNameList);

	            // the suffix map holds the next anonymous type name suffix for every
	            // target namespace and declaration name combination
	            if (anonymousTypeNameSuffixMap != null) {
	              Integer suffixCounter = (Integer) anonymousTypeNameSuffixMap.get(typeTargetNamespace + "#" + attrDecl.getName());

	              if (suffixCounter == null) {
	                // if a global type exists, the anonymous type name gets a suffix
	                if (globalTypeExist) {
	                  attributeType.setName(attrDecl.getName() + "_._" + 1);
	                  anonymousTypeNameSuffixMap.put(
	                    typeTargetNamespace + "#" + attrDecl.getName(),
	                    new Integer(2));
	                } else {
	                  attributeType.setName(attrDecl.getName());
	                  anonymousTypeNameSuffixMap.put(
	                    typeTargetNamespace + "#" + attrDecl.getName(),
	                    new Integer(1));
	                }    
	              } else {
	                attributeType.setName(attrDecl.getName() + "_._" + suffixCounter);
	                anonymousTypeNameSuffixMap.put(
	                  typeTargetNamespace + "#" + attrDecl.getName(),
	                  new Integer(suffixCounter.intValue() + 1));
	              }
	            } else {
	              // The fresh map is local to this call only. Counters stored in it are not seen
	              // by the caller, so later anonymous types handled by other calls can be given
	              // the same name again.
	              anonymousTypeNameSuffixMap = new HashMap();

	              // if a global type exists, the anonymous type name gets a suffix
	              if (globalTypeExist) {
	                attributeType.setName(attrDecl.getName() + "_._" + 1);
	                anonymousTypeNameSuffixMap.put(
	                  typeTargetNamespace + "#" + attrDecl.getName(),
	                  new Integer(2));
	              } else {
	                attributeType.setName(attrDecl.getName());
	                anonymousTypeNameSuffixMap.put(
	                  typeTargetNamespace + "#" + attrDecl.getName(),
	                  new Integer(1));
	              }
	            }
	          } // end set anonymous type names 

	          // The registry is looked up by the real target namespace, which can be null. This is
	          // not the same as typeTargetNamespace used above for naming.
	          XSDTypeImpl xsdType =
	            (XSDTypeImpl) ((TypeRegistryModifier)typeRegistry).getType(
	              attributeType.getSchema().getTargetNamespace(),
	              attributeType.getName());

	          if (xsdType == null) {
	            if (partiallyCreatedSdoTypes == null) {
	              partiallyCreatedSdoTypes = new HashMap();
	            }

	            if (partiallyCreatedSdoTypes.get(attributeType) != null) {
	              xsdType = (XSDTypeImpl) partiallyCreatedSdoTypes.get(attributeType);
	            } else {

	              xsdType =
	                new XSDTypeImpl(
	                  attributeType,
	                  anonymousTypeNameSuffixMap,
	                  globalTypeNameList,
	                  partiallyCreatedSdoTypes,
	                  typeRegistry);

	                // Newly built types, together with the anonymous types they built in turn, are
	                // collected so getAllAnonymousTypes can expose the whole set that was created.
	                allAnonymousTypes.add(xsdType);
	                if (xsdType.allAnonymousTypes.size() > 0) {
	                  allAnonymousTypes.addAll(xsdType.allAnonymousTypes);
	                }
	            }

	          }

	          Type mappedType = xsdType;
	          if (xsdType.isDataType && XSDSDOTypeMapper.getMappedSDOType(typeRegistry, xsdType) != null) {
	            mappedType = XSDSDOTypeMapper.getMappedSDOType(typeRegistry, xsdType);
	          }

	          String prefix = null;
	          if (attrDecl.getSchema().getTargetNamespace() != null) {
	            prefix = attrDecl.getSchema().getNamespaces().getNamespacePrefix(attrDecl.getSchema().getTargetNamespace());
	          }

	          boolean qualified = false;
	          // An explicit form attribute on the declaration overrides the schema's
	          // attributeFormDefault. If neither is given, the attribute is unqualified.
	          if (attrDecl.getForm() != null) {
	            qualified = attrDecl.getForm().isQualified();
	          } else if (attrDecl.getSchema().getAttributeFormDefault() != null) {
	            qualified = attrDecl.getSchema().getAttributeFormDefault().isQualified();
	          }

	          PropertyImpl propertyImpl =
	            new PropertyImpl(
	              attrDecl.getName(),
	              mappedType,
	              xsdType,
	              attrDecl.getSchema().getTargetNamespace(),
	              prefix,
	              qualified,
	              true,
	              false);

	          propertyImpl.setContainingType(this);

	          propertyImpl.setDefault(attrDecl.getDefaultValue());

	          //for fixed attribute value
	          if (attrDecl.getFixedValue() != null) {
	            // A fixed value makes the property read-only, and that value replaces any default
	            // set above.
	            propertyImpl.setReadOnly(true);
	            propertyImpl.setDefault(attrDecl.getFixedValue());
	          }

	          propertiesMap.put(propertyImpl.getName(), propertyImpl);

	        }
	      } // end get properties

	      //check for xs:anyAttribute
	      Wildcard wildcard = ((ComplexType) xmlType).getAnyAttribute();
	        if (wildcard != null) {
	          boolean isWildcard = wildcard.isAttributeWildcard();
	          String processContent = wildcard.getProcessContent();
	          // an attribute wildcard with a known process content makes the type open and sequenced
	          if (isWildcard && processContent != null && (processContent.equals("lax") ||
	              processContent.equals("strict") ||
	              processContent.equals("skip"))) {
	            isOpen = true;
	            isSequenced = true;
	          }
	        } // end xs:anyAttribute

	      //get complex type elements
	      Enumeration groupEnum = ((ComplexType) xmlType).enumerate();
	      while (groupEnum.hasMoreElements()) {
	        Object group = groupEnum.nextElement();

	        propertiesMap =
	          parseGroupStructure(group, propertiesMap, anonymousTypeNameSuffixMap, globalTypeNameList, partiallyCreatedSdoTypes);

	      } // end all elements

	    } // end complex type

	    return propertiesMap;
	}


  /**
   * Recursively walks model groups and collects element properties into propertiesMap. Nested
   * groups are handled by calling this method again with the same map. Any object that is not a
   * Group is ignored.
   */
  private Map parseGroupStructure( 
    Object group, Map propertiesMap,
    HashMap anonymousTypeNameSuffixMap, List globalTypeNameList, HashMap partiallyCreatedSdoTypes) {
	  
	  if(group instanceof Group) {
	      // a sequence group makes the containing type sequenced
	      if(((Group)group).getOrder() == Order.sequence)
	          isSequenced = true;
	    
	      Enumeration particleEnum = ((Group)group).enumerate();
	      while(particleEnum.hasMoreElements()) {
	          Object obj = particleEnum.nextElement();
	          if(obj instanceof ElementDecl) {
	              ElementDecl elemDecl = (ElementDecl)obj;
	              XMLType elementType = elemDecl.getType();
	              // untyped elements fall back to a built-in type
		          if(elementType == null){
		        	  SimpleTypesFactory simpleTypeFactory = new SimpleTypesFactory(); 
		        	  elementType = simpleTypeFactory.getBuiltInType(simpleTypeFactory.getBuiltInTypeName(SimpleTypesFactory.STRING_TYPE));
		          }          	             

              //setting the anonymous type names
              if (elementType.getName() == null) {

                String typeTargetNamespace = (elementType.getSchema().getTargetNamespace() == null) ?
                	elementType.getSchema().getSchemaNamespace() :
                	elementType.getSchema().getTargetNamespace();

                boolean globalTypeExist =
                  XSDHelperImpl.checkGlobalTypeExists(
                    elemDecl.getName(),
                    typeTargetNamespace,
                    globalTypeNameList);

                // the suffix map holds the next anonymous type name suffix for every
                // target namespace and declaration name combination
                if (anonymousTypeNameSuffixMap != null) {
                  Integer suffixCounter = (Integer) anonymousTypeNameSuffixMap.get(typeTargetNamespace + "#" + elemDecl.getName());
                  if (suffixCounter == null) {
                  	// if a global type exists, the anonymous type name gets a suffix
                    if (globalTypeExist) {
                      elementType.setName(elemDecl.getName() + "_._" + 1);
                      anonymousTypeNameSuffixMap.put(
                            		typeTargetNamespace + "#" + elemDecl.getName(),
                            		new Integer(2));
                    } else {
                      elementType.setName(elemDecl.getName());
                      anonymousTypeNameSuffixMap.put(
                            		typeTargetNamespace + "#" + elemDecl.getName(),
                            		new Integer(1));
                    }
                  } else {
                    elementType.setName(elemDecl.getName() + "_._" + suffixCounter);
                    anonymousTypeNameSuffixMap.put(
                            		typeTargetNamespace + "#" + elemDecl.getName(),
                            		new Integer(suffixCounter.intValue() + 1));
                  }
                } else {
                  anonymousTypeNameSuffixMap = new HashMap();
                  // if a global type exists, the anonymous type name gets a suffix
                  if (globalTypeExist) {
                    elementType.setName(elemDecl.getName() + "_._" + 1);
                    anonymousTypeNameSuffixMap.put(
                            		typeTargetNamespace + "#" + elemDecl.getName(),
                            		new Integer(2));
                  } else {
                    elementType.setName(elemDecl.getName());
                    anonymousTypeNameSuffixMap.put(
                            		typeTargetNamespace + "#" + elemDecl.getName(),
                            		new Integer(1));
                  }
                }
              } // end set anonymous type names 
	              
	              // getting element type value
	              XSDTypeImpl xsdType =
	                (XSDTypeImpl) ((TypeRegistryModifier)typeRegistry).getType(
	                  elementType.getSchema().getTargetNamespace(),
	                  elementType.getName());

              if (xsdType == null) {
                if (partiallyCreatedSdoTypes == null) {
                  partiallyCreatedSdoTypes = new HashMap();
                }

                if (partiallyCreatedSdoTypes.get(elementType) != null) {
                  xsdType = (XSDTypeImpl) partiallyCreatedSdoTypes.get(elementType);
                } else {

                  xsdType =
                    new XSDTypeImpl(elementType, anonymousTypeNameSuffixMap,
                                    				globalTypeNameList, partiallyCreatedSdoTypes, typeRegistry);

                  allAnonymousTypes.add(xsdType);
                  if (xsdType.allAnonymousTypes.size() > 0) {
                    allAnonymousTypes.addAll(xsdType.allAnonymousTypes);
                  }
                }
              }

              Type mappedType = xsdType;
              if (xsdType.isDataType && XSDSDOTypeMapper.getMappedSDOType(typeRegistry, xsdType) != null) {
                mappedType = XSDSDOTypeMapper.getMappedSDOType(typeRegistry, xsdType);
              }

              // element references take name, namespace and form from the referenced declaration
              ElementDecl referenceElemDecl = null;
              boolean isReference = false;
              // The type was taken from the referencing declaration above. From here on, elemDecl
              // points at the referenced global declaration, so name, namespace, form, nillable
              // and defaults all come from it, while occurrence is read from referenceElemDecl.
              if(elemDecl.isReference()) {
                  isReference = true;
                  referenceElemDecl = elemDecl;
                  elemDecl = elemDecl.getReference();
              }

              String prefix = null;
              if (elemDecl.getSchema().getTargetNamespace() != null) {
                prefix = elemDecl.getSchema().getNamespaces().getNamespacePrefix(elemDecl.getSchema().getTargetNamespace());
              }

              boolean qualified = false;
              if (elemDecl.getForm() != null) {
                qualified = elemDecl.getForm().isQualified();
              } else if (elemDecl.getSchema().getElementFormDefault() != null) {
                qualified = elemDecl.getSchema().getElementFormDefault().isQualified();
              }

              PropertyImpl propertyImpl =
                new PropertyImpl(
                  elemDecl.getName(),
                  mappedType,
                  xsdType,
                  elemDecl.getSchema().getTargetNamespace(),
                  prefix,
                  qualified,
                  false,
                  false);


              if (elemDecl.isNillable()) {
                propertyImpl.setNillable(true);
              }
              // Only complex-typed elements become containment properties. Simple-typed elements
              // hold plain values.
              propertyImpl.setContainment(elementType.isComplexType());

              // occurrence is taken from the referencing declaration
              if(isReference) {
                  // A maxOccurs below 1 is treated as many, as is any value above 1. Only exactly
                  // 1 stays single-valued.
                  if(((referenceElemDecl != null) && (referenceElemDecl.getMaxOccurs() < 1)) ||
                  	(referenceElemDecl.getMaxOccurs() > 1))
                      propertyImpl.setMany(true);
              }
              else if ((elemDecl.getMaxOccurs() < 1) || (elemDecl.getMaxOccurs() > 1))
                  propertyImpl.setMany(true);

              propertyImpl.setContainingType(this);

              propertyImpl.setDefault(elemDecl.getDefaultValue());

              //for fixed element value
              if (elemDecl.getFixedValue() != null) {
                propertyImpl.setReadOnly(true);
                propertyImpl.setDefault(elemDecl.getFixedValue());
              }

                propertiesMap.put(propertyImpl.getName(), propertyImpl);
	              
	          } // end ElementDecl
	            
              // A non-attribute wildcard marks the type open only when processContents is lax,
              // strict or skip.
              if ((obj != null) && (obj instanceof Wildcard)) {
                Wildcard wildcard = (Wildcard)obj;	                
                boolean isWildcard = wildcard.isAttributeWildcard();
                // an element wildcard with a known process content makes the type open and sequenced
                if(!isWildcard){
                	String processContent = wildcard.getProcessContent();
      			      if(processContent != null && (processContent.equals("lax") ||
      			    		  processContent.equals("strict") ||
      			    		  processContent.equals("skip"))){ 
      			            	isOpen = true;
      			            	isSequenced = true;
      			      }
                } //end element wildcard
              } //end Wildcard  
              else 
           	if(obj instanceof Group) { //recursive group
           		// Nested groups add to the same map, so their elements appear in the order they
           		// are met in the document.
           		propertiesMap =
           				parseGroupStructure(obj, propertiesMap, anonymousTypeNameSuffixMap, globalTypeNameList, partiallyCreatedSdoTypes);
           	}
              
	        } // end enumerating elemDecl's 
	      } // end Group
	  
	  return propertiesMap;
  }

	public Schema getSchema() {
	    if (xmlType != null) {
	        return xmlType.getSchema();
	    }
	    return null;
	}

    /**
     *@return Returns the Castor XMLType.
     */
    public XMLType getXMLType() {
      return xmlType;
    }

    protected List getAllAnonymousTypes() {
      return allAnonymousTypes;
    }

}
