/*
 * Supplies SDO helper objects in two ways. An instance made by the no-argument constructor creates
 * or fetches one of each helper up front, and its accessors return those same objects on every
 * call. The static methods that take a TypeRegistry instead build new data-factory, type, XML and
 * XSD helpers bound to that registry on each call. Instance fields are set only in the
 * constructor, so no call order is required after construction.
 */
package commonj.sdo.impl;

import com.zallador.sdo.impl.CopyHelperImpl;
import com.zallador.sdo.impl.DataFactoryImpl;
import com.zallador.sdo.impl.DataHelperImpl;
import com.zallador.sdo.impl.EqualityHelperImpl;
import com.zallador.sdo.impl.TypeHelperImpl;
import com.zallador.sdo.impl.XMLHelperImpl;
import com.zallador.sdo.impl.XSDHelperImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.helper.EqualityHelper;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

/**
 * An implementation of the commonj.sdo.impl.HelperProvider.  The instance
 * methods return the default helpers; the static methods taking a
 * TypeRegistry return helpers bound to the specified TypeRegistry.
 */
public class HelperProviderImpl extends HelperProvider
{ 
  /**
   * Each of these fields is assigned once in the constructor and never reassigned, which is why
   * every accessor returns the identical object across calls.
   */
  private DataFactory    dataFactory;
  private XSDHelper      xsdHelper;
  private TypeHelper     typeHelper;
  private XMLHelper      xmlHelper;
  private CopyHelper     copyHelper;
  private EqualityHelper equalityHelper;
  private DataHelper     dataHelper;
  private HelperContext  helperContext;
    
  public HelperProviderImpl ()
  {
    // The data factory and the XSD, type and XML helpers are constructed here without a registry
    // argument, while the copy, equality and data helpers come from getInstance.
    this.dataFactory    = new DataFactoryImpl ();
    this.xsdHelper      = new XSDHelperImpl ();
    this.typeHelper     = new TypeHelperImpl ();
    this.xmlHelper      = new XMLHelperImpl ();
    this.copyHelper     = CopyHelperImpl.getInstance ();
    this.equalityHelper = EqualityHelperImpl.getInstance ();
    this.dataHelper     = DataHelperImpl.getInstance ();
    // The helper context is built on its own and is given none of the helpers above as arguments;
    // getHelperContext returns it.
    this.helperContext  = new HelperContextImpl ();
  }
  
  @Override
  public CopyHelper copyHelper ()
  {
    return this.copyHelper;
  }
  
  public static CopyHelper copyHelper (TypeRegistry typeRegistry)
  {
    return CopyHelperImpl.getInstance ();
  }
  
  @Override
  public DataFactory dataFactory ()
  {
    return this.dataFactory;
  }
  
  public static DataFactory dataFactory (TypeRegistry typeRegistry)
  {
    // A new factory is created per call, so two calls with the same registry yield two distinct
    // factory objects.
    return new DataFactoryImpl (typeRegistry);
  }
  
  @Override
  public DataHelper dataHelper ()
  {
    return this.dataHelper;
  }
  
  @Override
  public EqualityHelper equalityHelper ()
  {
    return this.equalityHelper;
  }
  
  public EqualityHelper equalityHelper (TypeRegistry typeRegistry)
  {
    return this.equalityHelper;
  }
  
  @Override
  public TypeHelper typeHelper ()
  {
    return this.typeHelper;
  }
  
  public static TypeHelper typeHelper (TypeRegistry typeRegistry)
  {
    // The new type helper is constructed with the supplied registry, unlike the instance
    // accessor's helper.
    return new TypeHelperImpl (typeRegistry);
  }
  
  @Override
  public XMLHelper xmlHelper ()
  {
    return this.xmlHelper;
  }
  
  public static XMLHelper xmlHelper (TypeRegistry typeRegistry)
  {
    return new XMLHelperImpl (typeRegistry);
  }
  
  @Override
  public XSDHelper xsdHelper ()
  {
    return this.xsdHelper;
  }
  
  public HelperContext getHelperContext ()
  {
    return this.helperContext;
  }
  
  public static XSDHelper xsdHelper (TypeRegistry typeRegistry)
  {
    // The XSD helper is constructed with the supplied registry on every call.
    return new XSDHelperImpl (typeRegistry);
  }
  
  @Override
  public ExternalizableDelegator.Resolvable resolvable ()
  {
    throw new UnsupportedOperationException ();
  }
  
  @Override
  public ExternalizableDelegator.Resolvable resolvable (Object obj)
  {
    throw new UnsupportedOperationException ();
  }
}
