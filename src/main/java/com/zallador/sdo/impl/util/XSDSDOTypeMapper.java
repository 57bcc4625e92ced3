/*
 * Translates a built-in XML Schema data type into the SDO type of the same kind by looking up its
 * commonj.sdo counterpart in the given registry. Only data types in the XML Schema namespace are
 * considered, and the lookup is a chain of exact, case-sensitive name comparisons. Any other type,
 * or any name not in the chain, yields null.
 */
package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Type;

/**
 * {@link XSDSDOTypeMapper} hold the XMLSchema to SDO Type mapping.
 */
public class XSDSDOTypeMapper
{

    /**
     * Holds no state; the mapping is reached through the static method, so no instance is needed
     * to use it.
     */
    public XSDSDOTypeMapper()
    {
    }

    /**
     * Returns SDO type for given XMLSchema Type. Currently it only maps XMLSchema Data Type else it return null.
     * 
     * @param registry
     *        {@link TypeRegistry}
     * @param xsdType
     *        XSD Type
     * @return {@link Type}
     */
    public static Type getMappedSDOType(TypeRegistry registry, Type xsdType)
    {
        // Stays null when no branch matches, which is what the caller receives for non-data types,
        // types from other namespaces and names not listed below.
        Type sdoType = null;
        // Both conditions must hold: a non-data type in this namespace, or a data type from
        // another namespace, returns null. The names are compared case-sensitively, so Name and
        // NCName are checked as distinct spellings.
        if(xsdType.isDataType() && xsdType.getURI().equals("http://www.w3.org/2001/XMLSchema"))
        {
            // anySimpleType and anyType map to the general SDO Object and DataObject types;
            // anyType only reaches this branch when the type passed in reports itself as a data
            // type.
            if(xsdType.getName().equals("anySimpleType"))
            {
                sdoType = registry.getType("commonj.sdo", "Object");
            }
            else if(xsdType.getName().equals("anyType"))
            {
                sdoType = registry.getType("commonj.sdo", "DataObject");
            }
            else if(xsdType.getName().equals("anyURI"))
            {
                // anyURI maps to URI, and QName further down also maps to URI.
                sdoType = registry.getType("commonj.sdo", "URI");
            }
            else if(xsdType.getName().equals("base64Binary"))
            {
                // base64Binary and hexBinary both become Bytes, so the lexical encoding is not
                // carried into the SDO type.
                sdoType = registry.getType("commonj.sdo", "Bytes");
            }
            else if(xsdType.getName().equals("boolean"))
            {
                sdoType = registry.getType("commonj.sdo", "Boolean");
            }
            else if(xsdType.getName().equals("byte"))
            {
                sdoType = registry.getType("commonj.sdo", "Byte");
            }
            else if(xsdType.getName().equals("date"))
            {
                // date maps to YearMonthDay, while dateTime, duration, time and the g types each
                // map to the SDO type of matching name, e.g. gMonthDay to MonthDay.
                sdoType = registry.getType("commonj.sdo", "YearMonthDay");
            }
            else if(xsdType.getName().equals("dateTime"))
            {
                sdoType = registry.getType("commonj.sdo", "DateTime");
            }
            else if(xsdType.getName().equals("decimal"))
            {
                sdoType = registry.getType("commonj.sdo", "Decimal");
            }
            else if(xsdType.getName().equals("double"))
            {
                sdoType = registry.getType("commonj.sdo", "Double");
            }
            else if(xsdType.getName().equals("duration"))
            {
                sdoType = registry.getType("commonj.sdo", "Duration");
            }
            else if(xsdType.getName().equals("ENTITIES"))
            {
                // The list types ENTITIES, IDREFS and NMTOKENS map to Strings, while their
                // single-valued forms ENTITY, IDREF and NMTOKEN map to String.
                sdoType = registry.getType("commonj.sdo", "Strings");
            }
            else if(xsdType.getName().equals("ENTITY"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("float"))
            {
                sdoType = registry.getType("commonj.sdo", "Float");
            }
            else if(xsdType.getName().equals("gDay"))
            {
                sdoType = registry.getType("commonj.sdo", "Day");
            }
            else if(xsdType.getName().equals("gMonth"))
            {
                sdoType = registry.getType("commonj.sdo", "Month");
            }
            else if(xsdType.getName().equals("gMonthDay"))
            {
                sdoType = registry.getType("commonj.sdo", "MonthDay");
            }
            else if(xsdType.getName().equals("gYear"))
            {
                sdoType = registry.getType("commonj.sdo", "Year");
            }
            else if(xsdType.getName().equals("gYearMonth"))
            {
                sdoType = registry.getType("commonj.sdo", "YearMonth");
            }
            else if(xsdType.getName().equals("hexBinary"))
            {
                sdoType = registry.getType("commonj.sdo", "Bytes");
            }
            else if(xsdType.getName().equals("ID"))
            {
                // ID, IDREF, language, Name, NCName, NOTATION, normalizedString and token keep no
                // special SDO meaning and all become plain String.
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("IDREF"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("IDREFS"))
            {
                sdoType = registry.getType("commonj.sdo", "Strings");
            }
            else if(xsdType.getName().equals("int"))
            {
                // int keeps its own SDO type Int, while integer and each of its sign-restricted
                // forms (negativeInteger, nonNegativeInteger, nonPositiveInteger, positiveInteger)
                // map to Integer.
                sdoType = registry.getType("commonj.sdo", "Int");
            }
            else if(xsdType.getName().equals("integer"))
            {
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("language"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("long"))
            {
                sdoType = registry.getType("commonj.sdo", "Long");
            }
            else if(xsdType.getName().equals("Name"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("NCName"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("negativeInteger"))
            {
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("NMTOKEN"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("NMTOKENS"))
            {
                sdoType = registry.getType("commonj.sdo", "Strings");
            }
            else if(xsdType.getName().equals("nonNegativeInteger"))
            {
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("nonPositiveInteger"))
            {
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("normalizedString"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("NOTATION"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("positiveInteger"))
            {
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("QName"))
            {
                sdoType = registry.getType("commonj.sdo", "URI");
            }
            else if(xsdType.getName().equals("short"))
            {
                sdoType = registry.getType("commonj.sdo", "Short");
            }
            else if(xsdType.getName().equals("string"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("time"))
            {
                sdoType = registry.getType("commonj.sdo", "Time");
            }
            else if(xsdType.getName().equals("token"))
            {
                sdoType = registry.getType("commonj.sdo", "String");
            }
            else if(xsdType.getName().equals("unsignedByte"))
            {
                // Unsigned types move to a wider signed type so their full range fits:
                // unsignedByte up to 255 goes to Short, unsignedShort up to 65535 to Int, and
                // unsignedInt up to 4294967295 to Long.
                sdoType = registry.getType("commonj.sdo", "Short");
            }
            else if(xsdType.getName().equals("unsignedInt"))
            {
                sdoType = registry.getType("commonj.sdo", "Long");
            }
            else if(xsdType.getName().equals("unsignedLong"))
            {
                // unsignedLong goes to Integer, the arbitrary-size integer type, since its maximum
                // of 18446744073709551615 exceeds the range of Long.
                sdoType = registry.getType("commonj.sdo", "Integer");
            }
            else if(xsdType.getName().equals("unsignedShort"))
            {
                sdoType = registry.getType("commonj.sdo", "Int");
            }
        }
        return sdoType;
    }
}
