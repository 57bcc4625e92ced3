package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.ChangeRecorder;
import com.zallador.sdo.impl.ChangeSummaryImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.impl.HelperProviderImpl;

/**
 * Utility class containing static methods that help access some of SDO constructs.
 *
 */
public class SDOUtil
{
  private static final SDOUtil INSTANCE = new SDOUtil();

  public static SDOUtil getInstance()
  {
    return INSTANCE;
  }
  /**
   * For a given SDO DataObject provides access to the ChangeSummary object for that
   * dataObject.
   * @param dataObject DataObject. The rootDataObject
   * @return an instance of ChangeSummary
   */
  public static ChangeSummary getChangeSummaryForRootDataObject(DataObject dataObject)
  {
    // Only a null summary from the data object leads to creating a new ChangeSummaryImpl.
    ChangeSummary changeSummary = dataObject.getChangeSummary();

    if (changeSummary == null)
    {
      changeSummary = new ChangeSummaryImpl(dataObject);
    }
      
    return changeSummary;
  }

  /**
   * For given SDO Change Summary object provides access to the ChangeRecorder object that
   * can act on the change summary object
   * @param changeSummary ChangeSummary
   * @return instance of ChangeRecorder
   */
  public static ChangeRecorder createChangeRecorderForChangeSummary(ChangeSummary changeSummary)
  {
    // Casts, so the summary must be a ChangeSummaryImpl or this throws ClassCastException.
    return new ChangeRecorder((ChangeSummaryImpl)changeSummary);
  }

  public static void main(String[] args)
  {
  }

  /**
   * creator for a package name
   * @param URI the name space name
   * @param registry the type registry
   * @return String the package name for the name space
   */
  public String createPackageName(TypeRegistry registry, String URI)
  {
    TypeToPackageName t2p = new TypeToPackageName();
    return t2p.makePackageName(registry, URI);
  }

  /**
   * Creates a DataObject using information like registry , package name and typename
   * The Data object is created using the instance class loader if available
   * @param registry the type registry
   * @param packageName the package of the generated class
   * @param typeName the type name, its first letter is upper-cased
   * @return the created DataObject, or null if it could not be created
   */
  public static DataObject createDataObjectFromPackage(TypeRegistry registry, String packageName, String typeName)
  {
    DataObject dataObject = null;
    // Returns null without trying anything when the registry is dynamic-only or any argument is
    // null.
    if ((registry != null) && (packageName != null) && (typeName != null) && !registry.isDynamicOnly())
    {
      // Upper-cases only the first letter to match a generated class name, e.g. "order" becomes
      // "Order"; an empty name stays empty.
      if (typeName.length() >= 2) {
        typeName = Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1) ;     
      } else if (typeName.length() >= 1) {
        typeName = Character.toUpperCase(typeName.charAt(0)) + "";
      }


      try
      {
        Class clazz = null;
        // Prefers the registry's instance loader so generated classes outside this class's loader
        // can be found.
        if (registry.getInstanceLoader() != null) {
          clazz = registry.getInstanceLoader().loadClass(packageName + '.' + typeName);
        } else {
           clazz = Class.forName(packageName + '.' + typeName);
        }

        // The data factory is bound to this registry, not a global default.
        dataObject = HelperProviderImpl.dataFactory(registry).create(clazz);
      }
      catch (ClassNotFoundException e)
      {
        // A missing generated class is not an error; callers get null and may fall back to dynamic
        // creation.
        return null;
      }
      catch (Exception e)
      {
        // Any other failure, such as instantiation errors, also yields null rather than
        // propagating.
        return null;
      }
    }
 
    return dataObject;
  }

  /**
   * Return the package prefix registered in the type registry
   * @param registry the type registry
   * @return the registry's package prefix, or the configured one if the registry has none
   */
  public static String getPackagePrefix(TypeRegistry registry)
  {
       // The registry's own prefix takes precedence; the configured global prefix is the fallback.
       if ((registry != null) && (registry.getPackagePrefix() != null))
            return registry.getPackagePrefix();
       else
            return SDOConfig.getPackagePrefix();
  }

}
