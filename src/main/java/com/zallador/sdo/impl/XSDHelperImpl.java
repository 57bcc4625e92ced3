package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.registry.TypeRegistryModifier;
import com.zallador.sdo.impl.util.CustomURIResolver;
import com.zallador.sdo.impl.util.SDOTypeGenerator;
import com.zallador.sdo.impl.util.SchemaBuilder;
import com.zallador.sdo.impl.util.XSDSDOTypeMapper;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.exolab.castor.net.URIResolver;
import org.exolab.castor.xml.schema.AttributeDecl;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.SimpleTypesFactory;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.xml.sax.InputSource;

/**
 *         Implementation of the SDO XSD helper.
 */
public class XSDHelperImpl implements XSDHelper {
    private TypeRegistry registry;

    public XSDHelperImpl() {
        this.registry = TypeRegistryHelper.getDefaultTypeRegistry();
    }

    public XSDHelperImpl(final TypeRegistry registry) {
        this.registry = registry;
    }

    public void initCaseInsensitive(final boolean value) {
        this.registry.setCaseInsensitive(value);
    }

    /**
     *
     * @return the local name of the Type defined by the XSD
     */
    public String getLocalName(final Type type) {
        // Only types built from an XSD have a local name. For any other type an
        // IllegalArgumentException is thrown.
        if (type instanceof XSDTypeImpl) {
            return type.getName();

        }
        throw new IllegalArgumentException("Type with name :"
                                           + type.getName()
                                           + "("
                                           + type.getURI() + ") is not XSD Type.");

    }

    /**
     *
     * @return the local name defined by the XSD.
     */
    public String getLocalName(final Property property) {
        if (property.getType() instanceof XSDTypeImpl) {
            return property.getName();
        }
        throw new IllegalArgumentException("Property with name :"
                                           + property.getName()
                                           + "is not defined by XSD.");

    }

    /**
     *
     * @return the namespace URI of the Property's type.
     */
    public String getNamespaceURI(final Property property) {
        return property.getType().getURI();
    }

    /**
     *
     * @return the namespace URI of the Type.
     */
    public String getNamespaceURI(final Type type) {
        return type.getURI();
    }

    /**
     *
     * @return true if the specified Property is defined as an attribute by the XSD
     */
    public boolean isAttribute(final Property property) {
        // A null property is neither an attribute nor an element. Any non-null property must be a
        // PropertyImpl.
        if (property == null) {
            return false;
        }

        return ((PropertyImpl)property).isAttribute();
    }

    /**
     *
     * @return true if the specified Property is defined as an element by the XSD.
     */
    public boolean isElement(final Property property) {
        if (property == null) {
            return false;
        }

        return !((PropertyImpl)property).isAttribute();
    }

    /**
     *
     * @return true if the specified Type has mixed content.
     */
    public boolean isMixed(final Type type) {
        return ((AbstractTypeImpl)type).mixed;
    }

    /**
     *
     * @return true if the specified Type is a data type.
     */
    public boolean isXSD(final Type type) {
        return type.isDataType();
    }

    /**
     *
     * @return the global Property with the specified namespace uri and localName
     *         or null if there is no global Property for that namespace and localName.
     */
    public Property getGlobalProperty(final String uri,
                                      final String localName,
                                      final boolean isElement) {
        // Global elements are looked up as properties of the namespace's DocumentRoot type, which
        // is built in getTypesFromXSD.
        final Type documentRootType = this.registry.getType(uri, "DocumentRoot");
        PropertyImpl property = null;
        if (documentRootType != null) {
            property = (PropertyImpl)documentRootType.getProperty(localName);
            // The property is returned only if its kind matches the request. An element is
            // returned only for isElement true, and an attribute only for false.
            if (property != null && !property.isAttribute() == isElement) {
                return property;
            }
        }

        return null;
    }

    /**
     * Not supported.
     */
    public String getAppinfo(final Type type,
                             final String source) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    public String getAppinfo(final Property property,
                             final String source) {
        throw new UnsupportedOperationException();
    }

    /**
     * Defines SDO Types by parsing the specified XSD content and returns them.
     */
    public List define(final String xsdString) {
        try {
            return this.define(new StringReader(xsdString), null);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Defines SDO Types by parsing the XSD read from the reader, registers
     * them and returns them.
     */
    public List define(final Reader reader, String url) {
        try {
            final List types = new ArrayList();
            List globalTypeNameList = new ArrayList();
            final HashMap anonymousTypeNameSuffixMap = new HashMap();
            final HashMap createdTypes = new HashMap();

            //Just make sure SDO types are defined.
            if (!((TypeRegistryImpl)this.registry).isSDOTypeDefined()) {
                new SDOTypeGenerator(this.registry).defineSDOTypes();
            }

            final InputSource is = new InputSource(reader);
            final SchemaReader schemaReader = new SchemaReader(is);
            // Relative imports and includes are resolved against the given url, which may be null.
            schemaReader.setURIResolver(new CustomURIResolver(url));
            final Schema oXMLSchema = schemaReader.read();
            // The global type names of the whole import graph are collected before any Type is
            // built. This lets anonymous element types avoid clashing with a global type declared
            // later or in another schema.
            globalTypeNameList = populateGlobalTypeNameList(oXMLSchema, globalTypeNameList, new ArrayList());

            final Collection importedSchemas = oXMLSchema.getImportedSchema();
            List list = new ArrayList();
            // Imported schemas are processed before the importing schema, and all of them share
            // one suffix map, so anonymous names stay unique across the whole set.
            for (final Iterator iter = importedSchemas.iterator(); iter.hasNext();) {
                final Schema importedSchema = (Schema)iter.next();
                list = this.getTypesFromXSD(importedSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
                if (list != null && list.size() != 0) {
                    types.addAll(list);
                }
            }
            list = this.getTypesFromXSD(oXMLSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
            if (list != null && list.size() != 0) {
                types.addAll(list);
            }

            ((TypeRegistryModifier)this.registry).addTypes(types);
            return types;
        }
        catch (final IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Defines SDO Types by parsing the XSD read from the stream as UTF-8 and
     * returns them.
     */
    public List define(final InputStream is, final String url) {
        try {
            // Stream input is always decoded as UTF-8, whatever encoding the XML declaration
            // names.
            return this.define(new BufferedReader(new InputStreamReader(is, "UTF-8")), url);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This builds Types with the caller's resolver and global type list but never registers them
     * or makes sure the SDO base types exist. The caller owns both steps.
     */
    public List getTypes(final Reader reader,
                         final String url,
                         final URIResolver customURIResolver,
                         List globalTypeNameList) {
        try {
            final List types = new ArrayList();
            final HashMap anonymousTypeNameSuffixMap = new HashMap();
            final HashMap createdTypes = new HashMap();

            final InputSource is = new InputSource(reader);
            final SchemaReader schemaReader = new SchemaReader(is);
            schemaReader.setURIResolver(customURIResolver);
            final Schema oXMLSchema = schemaReader.read();

            final Collection importedSchemas = oXMLSchema.getImportedSchema();
            List list = new ArrayList();
            for (final Iterator iter = importedSchemas.iterator(); iter.hasNext();) {
                final Schema importedSchema = (Schema)iter.next();
                list = this.getTypesFromXSD(importedSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
                if (list != null && list.size() != 0) {
                    types.addAll(list);
                }
            }
            list = this.getTypesFromXSD(oXMLSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
            if (list != null && list.size() != 0) {
                types.addAll(list);
            }

            return types;
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * This works on an already parsed schema. It starts with an empty global type list, so
     * anonymous names here take a suffix only on repeats.
     */
    public List getTypes(final Schema oXMLSchema) {
        List types;
        try {
            types = new ArrayList();

            //Just make sure SDO types are defined.
            if (!((TypeRegistryImpl)this.registry).isSDOTypeDefined()) {
                new SDOTypeGenerator(this.registry).defineSDOTypes();
            }

            List globalTypeNameList = new ArrayList();
            final HashMap anonymousTypeNameSuffixMap = new HashMap();
            final HashMap createdTypes = new HashMap();

            final Collection importedSchemas = oXMLSchema.getImportedSchema();
            List list = new ArrayList();
            for (final Iterator iter = importedSchemas.iterator(); iter.hasNext();) {
                final Schema importedSchema = (Schema)iter.next();
                list = this.getTypesFromXSD(importedSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
                if (list != null && list.size() != 0) {
                    types.addAll(list);
                }
            }
            list = this.getTypesFromXSD(oXMLSchema, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes);
            if (list != null && list.size() != 0) {
                types.addAll(list);
            }

            ((TypeRegistryModifier)this.registry).addTypes(types);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }

        return types;
    }

    /**
     * Return the XSD string which reperesents the XML schema with the specified
     * array of Types defined as property.
     * @param types types to be generated into xml schema
     * @return string representation of the xml schema that the given types define
     */
    public String generate(final List types) {
        final SchemaBuilder schemaBuilder = SchemaBuilder.newInstance();
        final Schema schema = schemaBuilder.generate(types, null);
        return this.serializeSchema(schema);
    }

    public String generate(final List types, final Map namespaceToSchemaLocation) {
        final SchemaBuilder schemaBuilder = SchemaBuilder.newInstance();
        final Schema schema = schemaBuilder.generate(types, namespaceToSchemaLocation);
        return this.serializeSchema(schema);
    }

    private String serializeSchema(final Schema schema) {
        final StringWriter sw = new StringWriter();
        try {
            final SchemaWriter writer = new SchemaWriter(sw);
            writer.write(schema);
        }
        catch (final Exception e) {
            // A write failure is printed rather than thrown. The caller then gets whatever was
            // written so far, possibly an empty string.
            e.printStackTrace();
        }

        return sw.getBuffer().toString();
    }

    /**
     * Collects the Types declared in the given schema and adds its global
     * elements as properties of the DocumentRoot type of its namespace.
     * @param schema
     * @param anonymousTypeNameSuffixMap {@link Map} holding the next name suffix for each anonymous type name
     * @param globalTypeNameList
     * @param createdTypes the Types built so far in this define, keyed by their Castor XMLType
     * @return a List of Type declarations parsed for the given xml schema
     */
    private List getTypesFromXSD(final Schema schema, HashMap anonymousTypeNameSuffixMap, final List globalTypeNameList, final HashMap createdTypes) {
        final List types = new ArrayList();

        //Get all the Complex type definations.
        final Collection complexTypes = schema.getComplexTypes();
        ComplexType type = null;
        for (final Iterator i = complexTypes.iterator(); i.hasNext();) {
            type = (ComplexType)i.next();
            final Type typeD = this.registry.getType(type.getSchema().getTargetNamespace(), type.getName());
            // A type already in the registry, or already built in this define, is not rebuilt.
            // Defining the same XSD twice adds nothing the second time.
            if (typeD == null && !createdTypes.containsKey(type)) {
                final XSDTypeImpl classD = new XSDTypeImpl(type, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes, this.registry);
                types.add(classD);
                final List internalTypes = classD.getAllAnonymousTypes();
                types.addAll(internalTypes);
            }

        }

        //Get all the SimpleType definations.
        final Collection simpleTypes = schema.getSimpleTypes();
        for (final Iterator i = simpleTypes.iterator(); i.hasNext();) {
            final SimpleType simpleTypeDef = (SimpleType)i.next();
            final Type typeDef = ((TypeRegistryModifier)this.registry).getType(simpleTypeDef.getSchema().getTargetNamespace(),
                    simpleTypeDef.getName());
            if (typeDef == null && !createdTypes.containsKey(simpleTypeDef)) {
                final XSDTypeImpl classD = new XSDTypeImpl(simpleTypeDef, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes, this.registry);
                types.add(classD);
                final List internalTypes = classD.getAllAnonymousTypes();
                types.addAll(internalTypes);
            }
        }

        //Get all the global element definations.
        final Collection globalElems = schema.getElementDecls();
        ElementDecl elemDecl = null;
        AbstractTypeImpl documentRootType = null;
        Type mappedType;
        for (final Iterator i = globalElems.iterator(); i.hasNext();) {
            elemDecl = (ElementDecl)i.next();

            //An anonymous type is named after its element; a "_._<n>" suffix
            //is added when that name is already taken.
            XMLType anonymousType = elemDecl.getType();

            // no declared type: fall back to a built-in type
            if (anonymousType == null) {
                // An element with no declared type is given the built-in string type.
                final SimpleTypesFactory factory = new SimpleTypesFactory();
                final String builtInTypeName = factory.getBuiltInTypeName(SimpleTypesFactory.STRING_TYPE);
                anonymousType = factory.getBuiltInType(builtInTypeName);
            }
            //check for null or BuiltIn types
            if (anonymousType != null && !anonymousType.isAnyType() && anonymousType.getName() == null) {

                // A schema with no target namespace falls back to its schema namespace, so the
                // suffix key and the global type check use the same namespace that
                // populateGlobalTypeNameList records.
                String tmpNamespace = anonymousType.getSchema().getTargetNamespace();
                if (tmpNamespace == null) {
                    tmpNamespace = anonymousType.getSchema().getSchemaNamespace();
                }
                final boolean globalTypeExist = checkGlobalTypeExists(elemDecl.getName(), tmpNamespace, globalTypeNameList);

                if (anonymousTypeNameSuffixMap != null) {
                    //This is added to keep track of the anonymous types already added.
                    Integer counter = (Integer)anonymousTypeNameSuffixMap.get(tmpNamespace + "#" + elemDecl.getName());

                    if (counter == null) {
                        if (globalTypeExist) {
                            anonymousType.setName(elemDecl.getName() + "_._" + 1);
                            anonymousTypeNameSuffixMap.put(tmpNamespace + "#" + elemDecl.getName(), new Integer(2));
                        } else {
                            anonymousType.setName(elemDecl.getName());
                            anonymousTypeNameSuffixMap.put(tmpNamespace + "#" + elemDecl.getName(), new Integer(1));
                        }
                    } else {
                        // A repeated element name in the same namespace takes the stored counter
                        // as its suffix, for example "order_._2", and then increments the counter,
                        // so every name in one define call is distinct.
                        anonymousType.setName(elemDecl.getName() + "_._" + counter);
                        anonymousTypeNameSuffixMap.put(tmpNamespace + "#" + elemDecl.getName(), new Integer(counter.intValue() + 1));
                    }
                } else {
                    // With no shared map, only this element's entry is recorded. The fresh map
                    // then replaces the parameter for the rest of this schema, so later elements
                    // and nested types count from it.
                    HashMap suffixMap = new HashMap();

                    if (globalTypeExist) {
                        anonymousType.setName(elemDecl.getName() + "_._" + 1);
                        suffixMap.put(tmpNamespace + "#" + elemDecl.getName(), new Integer(2));
                    } else {
                        anonymousType.setName(elemDecl.getName());
                        suffixMap.put(tmpNamespace + "#" + elemDecl.getName(), new Integer(1));
                    }

                    anonymousTypeNameSuffixMap = suffixMap;
                }
            }
            if (anonymousType != null) {
                String typeURI = anonymousType.getSchema().getTargetNamespace();
                if (typeURI == null) {
                    typeURI = anonymousType.getSchema().getSchemaNamespace();
                }
                // The element's type may already be registered, or built by the complex or simple
                // type loops above. In that case the existing Type backs the property and no new
                // Type is created.
                Type elementType = this.registry.getType(typeURI, anonymousType.getName());
                if (elementType == null) {
                    elementType = (Type)createdTypes.get(anonymousType);
                }

                if (elementType == null) {
                    //Create the Type associated with the element's type.
                    final XSDTypeImpl classD = new XSDTypeImpl(anonymousType, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes, this.registry);
                    types.add(classD);
                    final List internalTypes = classD.getAllAnonymousTypes();
                    types.addAll(internalTypes);
                    elementType = classD;
                }

                //Each global element becomes a property of the DocumentRoot
                //type of its namespace.
                documentRootType = (AbstractTypeImpl)this.registry.getType(
                        elemDecl.getSchema().getTargetNamespace(), "DocumentRoot");
                // There is one DocumentRoot per namespace. It is created the first time a global
                // element of that namespace is seen and is registered at once, so later elements
                // and later define calls reuse it.
                if (documentRootType == null) {
                    //Create a new type
                    documentRootType = new AbstractTypeImpl(this.registry);
                    documentRootType.name = "DocumentRoot";
                    if (elemDecl.getSchema().getTargetNamespace() != null) {
                        final String tmpPrefix = elemDecl.getSchema().getNamespaces().getNamespacePrefix(
                            elemDecl.getSchema().getTargetNamespace());
                        // An empty prefix is stored as null, meaning the default namespace.
                        documentRootType.defaultPrefix = tmpPrefix != null && tmpPrefix.equals("") ? null : tmpPrefix;
                    }
                    documentRootType.URI = elemDecl.getSchema().getTargetNamespace();
                    //Add it to registry
                    if (this.registry instanceof TypeRegistryModifier) {
                        ((TypeRegistryModifier)this.registry).addType(documentRootType, schema);
                    }
                }

                //First check whether type already contains the same propertyname if yes then skip it.
                if (documentRootType.getProperty(elemDecl.getName()) == null) {
                    //Add the existing type as property to document root.
                    //Also check whether the type is SimpleType, if yes then set the approprite type of the property.
                    mappedType = elementType;
                    // A data type is replaced by its mapped SDO type when the mapper has one. The
                    // original type is still passed to the property as its second type argument.
                    if (elementType.isDataType() && XSDSDOTypeMapper.getMappedSDOType(this.registry, elementType) != null) {
                        mappedType = XSDSDOTypeMapper.getMappedSDOType(this.registry, elementType);
                    }
                    String prefix = null;
                    if (elemDecl.getSchema().getTargetNamespace() != null) {
                        prefix = elemDecl.getSchema().getNamespaces().getNamespacePrefix(elemDecl.getSchema().getTargetNamespace());
                    }

                    final PropertyImpl property = new PropertyImpl(elemDecl.getName(), mappedType,
                            elementType, elemDecl.getSchema().getTargetNamespace(), prefix, true, false,
                            false);

                    // Non-data-type global elements are containment properties of DocumentRoot.
                    if (!mappedType.isDataType()) {
                    	property.setContainment(true);
                    }
                    if (elemDecl.isNillable()) {
                        property.setNillable(true);
                    }
                    property.setContainingType(documentRootType);
                    documentRootType.properties.put(property.getName(), property);
                    // In case-insensitive mode, the upper-case index has to be filled here as
                    // well. Lookups through it would otherwise miss properties added directly to
                    // the map.
                    if (this.registry.isCaseInsensitive()) {
                        documentRootType.uppercaseProperties.put(property.getName().toUpperCase(), property.getName());
                    }
                }

            }

        }

        final Collection globalAttrs = schema.getAttributes();
        AttributeDecl attrDecl = null;
        for (final Iterator i = globalAttrs.iterator(); i.hasNext();) {
            attrDecl = (AttributeDecl)i.next();

            //An anonymous simple type is named after the attribute.
            final SimpleType anonymousType = attrDecl.getSimpleType();
            // an untyped attribute has no simple type of its own to define
            if (anonymousType == null) continue;

            // A global attribute's anonymous simple type is given the attribute's name before the
            // lookup, so it is registered under that name; a named or built-in type keeps its own.
            if (anonymousType.getName() == null) {
                anonymousType.setName(attrDecl.getName());
            }

            if (((TypeRegistryModifier)this.registry).getType(anonymousType.getSchema().getTargetNamespace(),
                    anonymousType.getName()) == null && !createdTypes.containsKey(anonymousType)) {
                final XSDTypeImpl classD = new XSDTypeImpl(anonymousType, anonymousTypeNameSuffixMap, globalTypeNameList, createdTypes, this.registry);
                types.add(classD);
                final List internalTypes = classD.getAllAnonymousTypes();
                types.addAll(internalTypes);
            }
        }

        return types;
    }

    /**
     * The lookup key has the form "<namespace>#<name>". A null namespace becomes the text "null",
     * the same way it does when the list is filled.
     */
    public static boolean checkGlobalTypeExists(final String typeName, final String namespace, final List globalTypeNameList) {
        return globalTypeNameList.contains(namespace + "#" + typeName);
    }

    /**
     * Recursion over imports is guarded by schema location. A schema whose location is already in
     * the list is skipped, which stops import cycles.
     */
    private List populateGlobalTypeNameList(final Schema oXMLSchema, List globalTypeNameList, List alreadyParsedSchemaForGlobalType) {
        if (alreadyParsedSchemaForGlobalType == null) {
            alreadyParsedSchemaForGlobalType = new ArrayList();
        }
        if (globalTypeNameList == null) {
            globalTypeNameList = new ArrayList();
        }

        final Collection importedSchemas = oXMLSchema.getImportedSchema();
        final Collection complexTypes = oXMLSchema.getComplexTypes();
        ComplexType type = null;
        String typeName = null;
        for (final Iterator i = complexTypes.iterator(); i.hasNext();) {
            type = (ComplexType)i.next();
            typeName = type.getSchema().getTargetNamespace() + "#" + type.getName();
            globalTypeNameList.add(typeName);
        }

        //Get all the SimpleType definations.
        final Collection simpleTypes = oXMLSchema.getSimpleTypes();
        SimpleType simpleType = null;
        for (final Iterator i = simpleTypes.iterator(); i.hasNext();) {
            simpleType = (SimpleType)i.next();
            typeName = null;

            // This keys on the schema namespace when there is no target namespace, matching the
            // fallback used for anonymous element types.
            if (simpleType.getSchema().getTargetNamespace() == null && simpleType.isSimpleType()) {
                typeName = simpleType.getSchema().getSchemaNamespace() + "#" + simpleType.getName();
            } else {
                typeName = simpleType.getSchema().getTargetNamespace() + "#" + simpleType.getName();
            }
            globalTypeNameList.add(typeName);
        }

        // The location is marked as parsed before recursing, so a schema that imports this one
        // back does not re-enter it.
        alreadyParsedSchemaForGlobalType.add(oXMLSchema.getSchemaLocation());

        for (final Iterator importedIter = importedSchemas.iterator();
             importedIter.hasNext();) {
            final Schema schema = (Schema)importedIter.next();
            if (!alreadyParsedSchemaForGlobalType.contains(schema.getSchemaLocation())) {
                globalTypeNameList = populateGlobalTypeNameList(schema, globalTypeNameList, alreadyParsedSchemaForGlobalType);
            }

        }

        return globalTypeNameList;

    }
}
