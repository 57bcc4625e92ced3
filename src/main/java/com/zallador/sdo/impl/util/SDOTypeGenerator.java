package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.XSDHelperImpl;
import com.zallador.sdo.impl.registry.TypeCollection;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.registry.TypeRegistryModifier;

import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.net.URIResolver;

/**
 * Utility class to parse the .xsd defining the core SDO types and add them to the TypeRegistry
 */
public class SDOTypeGenerator
{
  private TypeRegistry registry;

  /**
   * This constructor obtains the SDO default TypeRegistry
   */
  public SDOTypeGenerator()
  {
    registry = TypeRegistryHelper.getDefaultTypeRegistry();
  }

  /**
   * This constructor accepts the SDO TypeRegistry to operate on
   * @param registry instance of the SDO TypeRegistry
   */
  public SDOTypeGenerator(TypeRegistry registry)
  {
    this.registry = registry;
  }

  /**
   * This method performs the core logic for parsing and adding the SDO specific types to the TypeRegistry
   * @see XSDHelperImpl
   */
  public void defineSDOTypes() 
  {
    String strRelativeSchemaPath = null;

    try
    {
      // sdoModel.xsd is processed before sdoModelExtension.xsd, so its types are already in the
      // registry when the extension schema is parsed.
      strRelativeSchemaPath = "/xml/sdoModel.xsd";
      defineSDOTypes(strRelativeSchemaPath);

      strRelativeSchemaPath = "/xml/sdoModelExtension.xsd";
      defineSDOTypes(strRelativeSchemaPath);
    }
    catch (Exception e)
    {
      // Wraps every failure, checked or not, so callers need not declare or catch checked
      // exceptions.
      throw new RuntimeException(e);
    }
  }

  private void defineSDOTypes(String strRelativeSchemaPath)
  {

    List types = null;

    // A null URL means the resource is absent from the classpath, which falls through to the
    // exception below.
    URL sdoModelSchemaLocation = SDOTypeGenerator.class.getResource(strRelativeSchemaPath);
    XSDHelper xsdHelper = new XSDHelperImpl(registry);
    if (sdoModelSchemaLocation != null)
    {
      // Cuts the URL at its last slash to get the schema's directory, e.g.
      // "jar:file:/a.jar!/xml/sdoModel.xsd" becomes "jar:file:/a.jar!/xml".
      int slashIndx = sdoModelSchemaLocation.toString().lastIndexOf("/");
      StringBuffer strAbsoluteSchemaPath = new StringBuffer(sdoModelSchemaLocation.
        toString()).delete(slashIndx, sdoModelSchemaLocation.toString().length());
      Reader reader = new BufferedReader(new InputStreamReader(SDOTypeGenerator.class.getResourceAsStream(strRelativeSchemaPath)));

      if (xsdHelper instanceof XSDHelperImpl)
      {
        // Resolves includes and imports in the schema against its own directory, so sibling .xsd
        // files are found inside a jar too.
        URIResolver customURIResolver = new CustomURIResolver(strAbsoluteSchemaPath.toString());
        types = ((XSDHelperImpl)xsdHelper).getTypes(reader, sdoModelSchemaLocation.toString(), customURIResolver, new ArrayList());
        // Assumes the registry also implements TypeRegistryModifier; otherwise this throws
        // ClassCastException.
        if (types != null) ((TypeRegistryModifier) registry).addTypes(types);
      }
    }
    else
    {
      throw new RuntimeException("sdoModel.xsd not found in " + strRelativeSchemaPath);
    }
  }


  public static void main(String[] args)
  {
    TypeRegistry typeRegistry = TypeRegistryHelper.getDefaultTypeRegistry();
    // nothing has loaded the built-in types into the default registry yet
    if (!((TypeRegistryImpl)typeRegistry).isSDOTypeDefined()) new SDOTypeGenerator(typeRegistry).defineSDOTypes();
    TypeCollection typeCollection = typeRegistry.getTypes("commonj.sdo");
    Collection sdotypes = typeCollection.getTypes();
    Iterator itr = sdotypes.iterator();
    while (itr.hasNext())
    {
      Type type = (Type)itr.next();
      System.out.println("URI: " + type.getURI() + " Type name : " + type.getName() + " instanceClass " +
                         (type.getInstanceClass() != null ? type.getInstanceClass().getName() :
                          "null"));
    }

  }
}
