package commonj.sdo.impl;

import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.helper.EqualityHelper;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

/**
 * The context of the default helpers. It is created while HelperProvider is still being
 * initialised, so each helper is asked of HelperProvider only when it is requested.
 */
public class HelperContextImpl implements HelperContext
{
  public CopyHelper getCopyHelper ()
  {
    // Nothing is cached; every getter asks HelperProvider on each call, so this class holds no
    // field that could be read before HelperProvider has set it up.
    return HelperProvider.getCopyHelper ();
  }

  public DataFactory getDataFactory ()
  {
    return HelperProvider.getDataFactory ();
  }

  public DataHelper getDataHelper ()
  {
    return HelperProvider.getDataHelper ();
  }

  public EqualityHelper getEqualityHelper ()
  {
    return HelperProvider.getEqualityHelper ();
  }

  public TypeHelper getTypeHelper ()
  {
    return HelperProvider.getTypeHelper ();
  }

  public XMLHelper getXMLHelper ()
  {
    return HelperProvider.getXMLHelper ();
  }

  public XSDHelper getXSDHelper ()
  {
    return HelperProvider.getXSDHelper ();
  }
}
