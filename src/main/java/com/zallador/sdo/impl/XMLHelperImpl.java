/*
 * Reads XML into trees of SDO DataObjects and writes such trees back out as XML, looking types up
 * in a TypeRegistry. Every load overload ends in load(Reader, ...), which parses a namespace-aware
 * DOM and passes it to load(Document, options). That method picks or builds the root DataObject,
 * and createDataObjectTree then fills it recursively from child elements, attributes and text.
 * When the XMLOption CREATE_UNKNOWN flag is set, missing types and properties are built on the fly
 * and added to the registry. On save, createDocument builds a fresh DOM through the recursive
 * createChildNodes, and XMLSerializer writes it using the document's or the options' settings.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeCollectionImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.registry.TypeRegistryImpl;
import com.zallador.sdo.impl.registry.TypeRegistryModifier;
import com.zallador.sdo.impl.util.DataConverter;
import com.zallador.sdo.impl.util.SDOConfig;
import com.zallador.sdo.impl.util.SDOTypeGenerator;
import com.zallador.sdo.impl.util.SDOUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLHelperImpl implements XMLHelper {

	/**
	 * Registry used for every type lookup and type creation during loading, and bound into
	 * DocumentRoot types built by createDocumentRoot. createDocument does not use it: it takes the
	 * registry from the DataObject's own type.
	 */
	private TypeRegistry registry;
	
	/**
	 * Type-name lists built once at class initialisation and read only by
	 * isEmptyStringAllowedForType. XSD names are matched when a property's original type lives in
	 * the XML Schema namespace, and SDO names when it lives in commonj.sdo.
	 */
	private static ArrayList xsdTypeNames_EmptyStringValAllowed = listOfXSDTypeNames_EmptyStringValueAllowed();
	private static ArrayList xsdTypeNames_EmptyStringValNotAllowed = listOfXSDTypeNames_EmptyStringValueNotAllowed();
	
	private static ArrayList sdoTypeNames_EmptyStringValAllowed = listOfSDOTypeNames_EmptyStringValueAllowed();
	private static ArrayList sdoTypeNames_EmptyStringValNotAllowed = listOfSDOTypeNames_EmptyStringValueNotAllowed();
	
	public XMLHelperImpl() {
		// Without an explicit registry, the helper works against the process-wide default
		// registry, so the types it defines or finds are shared with other users of that registry.
		registry = TypeRegistryHelper.getDefaultTypeRegistry();

	}

	public XMLHelperImpl(TypeRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Passes null options, so the strict path of load(Document, options) runs and unknown content
	 * is not turned into new types. A read failure is rethrown as a RuntimeException.
	 */
	public XMLDocument load(String inputString) {
		XMLDocument xmlDocument = null;
		try {
			xmlDocument = load(new StringReader(inputString), null, null);
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		}
		return xmlDocument;
	}

	/**
	 * Even though the method declares IOException, an IOException from the inner load reaches the
	 * caller wrapped in a RuntimeException.
	 */
	public XMLDocument load(InputStream inputStream) throws IOException {
		XMLDocument xmlDocument = null;
		try {
			xmlDocument = load(inputStream, null, null);
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		}
		return xmlDocument;
	}

	public XMLDocument load(InputStream inputStream, String locationURI,
			Object options) throws IOException {
		// The bytes are always decoded as UTF-8. The parser then receives characters rather than
		// bytes, so an encoding named in the XML declaration does not change how the input is
		// decoded.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		return load(reader, locationURI, options);
	}

	public XMLDocument load(Source inputSource, String locationURI,
			Object options) throws IOException {
		// Precondition: inputSource must be a StreamSource that carries a Reader. Any other Source
		// type fails the cast.
		return load(((StreamSource) inputSource).getReader(), locationURI,
				options);
	}

	public XMLDocument load(Reader inputReader, String locationURI,
			Object options) throws IOException {
		// The Reader is wrapped as a SAX InputSource so that the DOM parser reads characters that
		// have already been decoded.
		InputSource inputSource = new InputSource(inputReader);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required, because the loading code identifies elements and
		// attributes through getNamespaceURI and getLocalName, and without it a DOM parser leaves
		// both of them null.
		factory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		try {
			// These three features are set in order, and a ParserConfigurationException from one
			// of them skips any that come after it.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException featureEx) {
			// parser does not support these features; keep its defaults
		}
		DocumentBuilder builder = null;
		Document document = null;

		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(inputSource);
		} catch (Exception ex) {
			// Any parser construction or parse failure, including a SAX syntax error, is rethrown
			// as an IOException that keeps the original exception as its cause.
			throw new IOException(ex);
		}

		return load(document, options);
	}

	public XMLDocument load(Document document, Object options)
			throws IOException {
		XMLDocumentImpl xmlDocument = null;
		try {
			// Records whether the root object came from a generated static class. It is set only
			// in the strict branch below, and in the CREATE_UNKNOWN branch it stays false.
			boolean useStaticSDO=false;
			// A non-null options object must be an XMLOption, or the cast fails. Null options, or
			// an XMLOption whose CREATE_UNKNOWN is false, select the strict mapping, which relies
			// only on types already in the registry.
			if (options == null || !((XMLOption) options).getCREATE_UNKNOWN()) {

				Node headNode = document.getFirstChild();
				String uri = null;
				DataObject rootDataObject = null;

				// Skips comments and processing instructions that come before the document
				// element, so that headNode ends up on the root element.
				while (!(headNode instanceof Element)) {
					headNode = headNode.getNextSibling();
				}
				if (headNode instanceof Element) {
					uri = headNode.getNamespaceURI();
					// A namespace's DocumentRoot type lists that namespace's global elements as
					// properties. The root element's local name is looked up there to find the
					// declared global element, if there is one.
					Type documentRootType = registry.getType(uri,
							"DocumentRoot");

					Property rootElementProperty = null;
					if (documentRootType != null) {
						rootElementProperty = documentRootType
								.getProperty(headNode.getLocalName());
					}

					// When no global element matches, the root type is found by name. By default
					// this is the element's own namespace and local name. For example, <ns:Order
					// xmlns:ns="urn:x"> gives type ("urn:x", "Order"), unless LOAD_ROOTTYPE_NAME
					// is set, in which case LOAD_ROOTTYPE_URI and LOAD_ROOTTYPE_NAME replace both.
					if (rootElementProperty == null) {
						String typeName = headNode.getLocalName();
						if (options != null
								&& ((XMLOption) options).getLOAD_ROOTTYPE_NAME() != null) {
							uri = ((XMLOption) options).getLOAD_ROOTTYPE_URI();
							typeName = ((XMLOption) options)
									.getLOAD_ROOTTYPE_NAME();
						}
						// When SDOConfig is loaded, a generated class is tried first, taken from
						// the package that the registry maps to the namespace. A null result falls
						// through to the dynamic factory below.
						if (SDOConfig.isLoaded()) {
							String packageName = registry.getPackageName(uri);
							
							rootDataObject = SDOUtil.createDataObjectFromPackage(
								registry, packageName, typeName);
								
							if(rootDataObject!=null)
							{
								useStaticSDO=true;
								//associate ChangeSummary in case tracking is on 
								((DataFactoryImpl) DataFactory.INSTANCE).associateChangeSummary(rootDataObject);
							}
						}
						if(!useStaticSDO) {
							rootDataObject = HelperProviderImpl.dataFactory(
								registry).create(uri, typeName);
						}
					} else if (rootElementProperty.getType().isDataType()
							&& documentRootType != null) {
						// A global element of a simple data type has no object of its own. The
						// DocumentRoot object becomes the root, and the element's text is stored
						// as the value of its property.
						rootDataObject = HelperProviderImpl.dataFactory(
								registry).create(documentRootType);

						String strValue = null;
						// Only the element's first child node is read. For <e>5</e> that is the
						// Text node "5". A first child that is an element has a null node value,
						// so nothing is stored.
						if (headNode.getFirstChild() != null) {
							strValue = headNode.getFirstChild().getNodeValue();
							if (strValue != null) {
								Object data = DataConverter
										.convertStringDataToType(
												rootElementProperty,
												rootElementProperty.getType(),
												rootElementProperty.getType()
														.getInstanceClass(),
												strValue);
								// A many-valued property gets the value appended to its existing
								// list, or a new one-item list when getList returns null.
								if (rootElementProperty.isMany()) {
									if (rootDataObject
											.getList(rootElementProperty) != null) {
										rootDataObject.getList(
												rootElementProperty).add(data);
									} else {
										List newList = new ArrayList();
										newList.add(data);
										rootDataObject.set(
												rootElementProperty, newList);
									}
								} else {
									rootDataObject.set(rootElementProperty,
											data);
								}
							}
						} else {
							// An empty element such as <e/> has no first child. An empty string is
							// stored only where isEmptyStringAllowedForType permits it. With an
							// xsd:int property nothing is stored and the property stays unset,
							// while with xsd:string the value "" is stored.
							if(rootElementProperty.isMany())
							{
								if(rootDataObject.getList(rootElementProperty)!=null) {
									if(isEmptyStringAllowedForType(rootElementProperty))	{				
										rootDataObject.getList(rootElementProperty).add("");
									}
								} else {
									List newList = new ArrayList();
									if(isEmptyStringAllowedForType(rootElementProperty)) {
									newList.add("");
									rootDataObject.set(rootElementProperty,newList);
								}
								}
							}
							else {
								if(isEmptyStringAllowedForType(rootElementProperty)) {
								rootDataObject.set(rootElementProperty, "");
								}
							}
						}
					} else if(rootDataObject==null) {
						if(SDOConfig.isLoaded()) {
							// For a global element, the package lookup uses the namespace of the
							// property's type, which can differ from the namespace of the element.
							String packageName = registry.getPackageName(rootElementProperty.getType().getURI());
							rootDataObject = SDOUtil.createDataObjectFromPackage(registry, packageName, rootElementProperty.getType().getName());
							if(rootDataObject!=null)
							{
								useStaticSDO=true;
								((DataObjectImpl) rootDataObject).setContainmentProperty(rootElementProperty);
								//associate ChangeSummary in case tracking is on 
								((DataFactoryImpl) DataFactory.INSTANCE).associateChangeSummary(rootDataObject);
							}
							
						}
						if(!useStaticSDO) {
						// The dynamic fallback creates the root by the root element's namespace
						// and the property type's name. Setting the containment property records
						// which global element the root stands for.
						rootDataObject = HelperProviderImpl.dataFactory(
								registry).create(uri,
								rootElementProperty.getType().getName());
							
						((DataObjectImpl) rootDataObject).setContainmentProperty(rootElementProperty);
						}
					}

					// The input prefix is kept on the root object, and createDocument later uses
					// it for the root element's QName when no UseDefaultPrefix option applies.
					if (rootDataObject instanceof DataObjectImpl) {
						((DataObjectImpl) rootDataObject).setPrefix(headNode
								.getPrefix());
					}

					// The literal true lets children try generated classes whenever SDOConfig is
					// loaded, whether the root itself came from a generated class or from the
					// dynamic factory.
					createDataObjectTree(headNode, rootDataObject, options,true);

				}

				// The document records the root namespace and the element's qualified node name,
				// for example "ns:Order".
				xmlDocument = new XMLDocumentImpl(uri, headNode.getNodeName());
				xmlDocument.setRootObject(rootDataObject);
				return xmlDocument;
			} else if (options != null
					&& ((XMLOption) options).getCREATE_UNKNOWN()) {

				Node headNode = document.getFirstChild();
				String uri = null;
				DataObject rootDataObject = null;

				while (!(headNode instanceof Element)) {
					headNode = headNode.getNextSibling();
				}
				// Requires the registry to be a TypeRegistryImpl. It makes sure the built-in
				// commonj.sdo types exist before DataObject and String are looked up as base types
				// and value types.
				if (!((TypeRegistryImpl) registry).isSDOTypeDefined()) {
					new SDOTypeGenerator(registry).defineSDOTypes();
				}
				if (headNode instanceof Element) {
					uri = headNode.getNamespaceURI();
					AbstractTypeImpl documentRootType = (AbstractTypeImpl) registry
							.getType(uri, "DocumentRoot");

					// An unknown namespace gets a new DocumentRoot type. It is added to the
					// registry only when the registry accepts modifications.
					if (documentRootType == null) {
						// build the DocumentRoot Type itself.
						documentRootType = (AbstractTypeImpl) createDocumentRoot(
								headNode.getPrefix(), uri);
						if (registry instanceof TypeRegistryModifier) {
							((TypeRegistryModifier) registry)
									.addType(documentRootType);
						}
					}

					// An unknown root element gets a new open type named after the element and
					// based on commonj.sdo DataObject, together with a matching global property on
					// DocumentRoot. Being open lets unknown children and attributes be attached to
					// it later.
					if (documentRootType.getProperty(headNode.getLocalName()) == null) {
						// build the Type for rootelementProperty

						Type baseType = registry.getType(
								"commonj.sdo", "DataObject");

						Type typeOfProperty = new AbstractTypeImpl(headNode
								.getLocalName(), uri, headNode.getPrefix(),
								baseType, false, // isSequened
								true, // isOpen
								true, registry);

						if (registry instanceof TypeRegistryModifier) {
							((TypeRegistryModifier) registry)
									.addType(typeOfProperty);
						}

						PropertyImpl property = new PropertyImpl(headNode
								.getLocalName(), typeOfProperty, typeOfProperty,
								headNode.getNamespaceURI(), headNode.getPrefix(),
								true, false, true);
						if (!typeOfProperty.isDataType()) {
							property.setContainment(true);
						}

						property.setContainingType(documentRootType);
						documentRootType.properties.put(property.getName(),
								property);

						// In a case-insensitive registry, the upper-cased property name is also
						// mapped to the real name, so that a lookup with different letter case
						// still finds the property.
						if (registry.isCaseInsensitive()) {
							documentRootType.uppercaseProperties.put(property
									.getName().toUpperCase(), property
									.getName());
						}
					}
					
					// DocumentRoot is registered again after its property map has changed.
					if(registry instanceof TypeRegistryModifier) {
						 ((TypeRegistryModifier)registry).addType(documentRootType);
					 }
					
					// now build the rootelement

					Property rootElementProperty = documentRootType
							.getProperty(headNode.getLocalName());
					// The root object is created dynamically by the root namespace and the type
					// name of the global property, whether that property already existed or was
					// just built.
					rootDataObject = HelperProviderImpl.dataFactory(registry)
							.create(uri,
									rootElementProperty.getType().getName());

					if (rootDataObject instanceof DataObjectImpl) {
						((DataObjectImpl) rootDataObject).setPrefix(headNode
								.getPrefix());
					}

					// useStaticSDO is still false here, so the whole tree under an unknown root is
					// built with dynamic objects.
					createDataObjectTree(headNode, rootDataObject, options,useStaticSDO);

				}
				xmlDocument = new XMLDocumentImpl(uri, headNode.getNodeName());
				xmlDocument.setRootObject(rootDataObject);
				return xmlDocument;
			}
		} catch (Exception ex) {
			// Every failure inside load, including a ClassCastException from options that are not
			// an XMLOption, reaches the caller as a RuntimeException.
			throw new RuntimeException(ex);
		}
		return xmlDocument;
	}

	/**
	 * Fills dataObject from the element parentNode and recurses into contained children. The
	 * strict branch maps child elements to existing properties first, then attributes, then
	 * simple-content text. The CREATE_UNKNOWN branch handles attributes first, then children,
	 * building missing properties as it goes.
	 */
	private void createDataObjectTree(Node parentNode, DataObject dataObject,
			Object options,boolean useStaticSDO) throws ClassNotFoundException {

		// The child list also holds text, comment and whitespace nodes. The strict loop acts on
		// Element nodes only.
		NodeList childNodes = parentNode.getChildNodes();

		if (options == null || !((XMLOption) options).getCREATE_UNKNOWN()) {
			for (int i = 0; i < childNodes.getLength(); i++) {

				Node childNode = childNodes.item(i);
				if (childNode instanceof Element) {
					// Properties are matched by local name only, so the child's namespace plays no
					// part in the strict lookup.
					Property property = dataObject.getProperty(childNode
							.getLocalName());
					// unknown child of an open type becomes open content
					if (property == null && dataObject.getType().isOpen()) {
						// Open-content properties are created only for elements declared as global
						// elements in their namespace's DocumentRoot. Otherwise the helper returns
						// null and the child, with its subtree, is skipped. Setting null first
						// registers the property on the object.
						Property openContentProperty = createOpenContentPropertyOfChildNode(childNode);
						property = openContentProperty;
						if (property != null)
							dataObject.set(property, null);
					}

					if (property != null) {

						// check for PrefixOption
						if (options != null
								&& property instanceof PropertyImpl) {
							if (((XMLOption) options)
									.getNamespacePrefix(((PropertyImpl) property)
											.getPropertyTargetNamespace()) != null) {
								String prefix = ((XMLOption) options)
										.getNamespacePrefix(((PropertyImpl) property)
												.getPropertyTargetNamespace());
								((PropertyImpl) property)
										.setPropertyTargetNamespacePrefix(prefix);
							} else {
								((PropertyImpl) property)
										.setPropertyTargetNamespacePrefix(childNode
												.getPrefix());
							}

						} else {
							((PropertyImpl) property)
							.setPropertyTargetNamespacePrefix(childNode
									.getPrefix());
						}
						
						if (property.isContainment()) {

							// The containment type is looked up again in this helper's registry.
							// If that registry does not know it, the child element and its whole
							// subtree are skipped.
							Type type = registry.getType(property.getType()
									.getURI(), property.getType().getName());
							if (type != null) {

								DataObject childDataObject = null;
								// A generated child object is not attached to the parent by its
								// creation, so it is appended or set here by hand.
								// createDataObject is used otherwise, and it creates the child and
								// attaches it in one call.
								if (SDOConfig.isLoaded() && useStaticSDO) {
									String packageName = registry
											.getPackageName(property.getType()
													.getURI());
									childDataObject = SDOUtil
											.createDataObjectFromPackage(
													registry, packageName,
													property.getType()
															.getName());
									if (childDataObject != null) {
										if (property.isMany()) {
											if (dataObject.getList(property) != null) {
												dataObject.getList(property).add(
														childDataObject);
											} else {
												List newList = new ArrayList();
												newList.add(childDataObject);
												dataObject.set(property, newList);
											}
										} else {
											dataObject.set(property, childDataObject);
										}

									} else {
										childDataObject = dataObject
												.createDataObject(property, type);

									}
								} else {
									childDataObject = dataObject
											.createDataObject(property, type);
								}
								// The recursion fills the new child from its element with the same
								// options and static flag, so the whole subtree follows one
								// creation route.
								createDataObjectTree(childNode, childDataObject,
										options,useStaticSDO);
							}
						} else {
							String strValue = null;

							if (childNode.getFirstChild() != null) {

								// Only the first child node supplies the value, so
								// <a>x<!--c-->y</a> yields "x". The text is handed to
								// DataConverter together with the property, its type and the
								// type's instance class.
								strValue = childNode.getFirstChild().getNodeValue();
								if (strValue != null) {
									Object data = DataConverter
											.convertStringDataToType(property,
													property.getType(), property
															.getType()
															.getInstanceClass(),
													strValue);

									if (property.isMany()) {
										if (dataObject.getList(property) != null) {
											dataObject.getList(property)
													.add(data);
										} else {
											List newList = new ArrayList();
											newList.add(data);
											dataObject.set(property, newList);
										}
									} else {
										dataObject.set(property, data);
									}
								}
							} else {
								if(property.isMany())
								{
									if(dataObject.getList(property)!=null) {
										if(isEmptyStringAllowedForType(property))	{				
											dataObject.getList(property).add("");
										}
									} else {
										List newList = new ArrayList();
										if(isEmptyStringAllowedForType(property)) {
										newList.add("");
										dataObject.set(property,newList);
									}
									}
								}
								else {
									if(isEmptyStringAllowedForType(property)) {
									dataObject.set(property, "");
									}
								}
							}

						}
					}

				}// if Element ends
			}// for childs ends
			// Attributes are handled after the child elements. Namespace declarations with the
			// xmlns prefix are skipped, because they are not data.
			if (parentNode instanceof Element) {
				NamedNodeMap attributeMap = parentNode.getAttributes();

				for (int j = 0; j < attributeMap.getLength(); j++) {

					Node node = attributeMap.item(j);
					if (((Attr) node).getPrefix() != null
							&& ((Attr) node).getPrefix().equals("xmlns")) {
						// skip
						continue;
					}
					if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
						// An attribute is matched to a property by its local name, just as child
						// elements are.
						Property property = dataObject
								.getProperty(((Attr) node).getLocalName());
						// An unknown attribute on an open type becomes open content only if it
						// matches a global property in its namespace's DocumentRoot, and the
						// helper then marks that property as an attribute.
						if (property == null) {
							if (dataObject.getType().isOpen()) {
								Property openContentProperty = createOpenContentPropertyOfChildNode((Attr) node);
								property = openContentProperty;
								if (property != null) {
									dataObject.set(property, null);
								}
							}
						}
						if (property != null) {
							// check for PrefixOption
							if (options != null
									&& property instanceof PropertyImpl) {
								if (((XMLOption) options)
										.getNamespacePrefix(((PropertyImpl) property)
												.getPropertyTargetNamespace()) != null) {
									String prefix = ((XMLOption) options)
											.getNamespacePrefix(((PropertyImpl) property)
													.getPropertyTargetNamespace());

									((PropertyImpl) property)
											.setPropertyTargetNamespacePrefix(prefix);

								} else {
									((PropertyImpl) property)
											.setPropertyTargetNamespacePrefix(((Attr) node)
													.getPrefix());
								}

							} else {
								((PropertyImpl) property)
										.setPropertyTargetNamespacePrefix(((Attr) node)
												.getPrefix());
							}

							// Attribute text goes through the same DataConverter call as element
							// text. A many-valued attribute property is appended to rather than
							// replaced.
							if (((Attr) node).getNodeValue() != null) {

								Object data = DataConverter
										.convertStringDataToType(property,
												property.getType(), property
														.getType()
														.getInstanceClass(),
												((Attr) node).getNodeValue());

								if (property.isMany()) {
									if (dataObject.getList(property) != null) {
										dataObject.getList(property).add(data);
									} else {
										List newList = new ArrayList();
										newList.add(data);
										dataObject.set(property, newList);
									}
								} else {
									dataObject.set(property, data);
								}
							}
						}
					}
				}
				String strValue = null;
				// A type with simple content carries a commonj.sdo "value" property that holds the
				// element's own text. For example, in <price currency="EUR">9.5</price> the
				// attribute fills currency and "9.5" fills value.
				Property txtProperty = ((DataObjectImpl) dataObject).getProperty("value", "commonj.sdo");
				
				if(txtProperty!=null) {
					
					// As with child elements, only the first child node is read. An element with
					// no children falls to the empty-string rule below.
					if (parentNode.getFirstChild() != null) {
						
						strValue = parentNode.getFirstChild().getNodeValue();
						if (strValue != null) {
							Object data = DataConverter.convertStringDataToType(txtProperty,
											txtProperty.getType(),txtProperty.getType().getInstanceClass(), strValue);
							
							if (txtProperty.isMany()) {
								if (dataObject.getList(txtProperty) != null) {
									dataObject.getList(txtProperty).add(data);
								} else {
									List newList = new ArrayList();
									newList.add(data);
									dataObject.set(txtProperty, newList);
								}
							} else {
								dataObject.set(txtProperty, data);
							}
					} 
						} else {
							if(txtProperty.isMany())
							{
								if(dataObject.getList(txtProperty)!=null) {
									if(isEmptyStringAllowedForType(txtProperty))	{				
										dataObject.getList(txtProperty).add("");
									}
								} else {
									List newList = new ArrayList();
									if(isEmptyStringAllowedForType(txtProperty)) {
									newList.add("");
									dataObject.set(txtProperty,newList);
								}
								}
							}
							else {
								if(isEmptyStringAllowedForType(txtProperty)) {
								dataObject.set(txtProperty, "");
								}
							}
						}
				}
			}

		} else if (options != null && ((XMLOption) options).getCREATE_UNKNOWN()) {

			// check for Attributes

			NamedNodeMap attMap = parentNode.getAttributes();
			// This branch builds missing properties for attributes of unknown content. It always
			// works on an Element, because its callers pass the root element or a child element.
			for (int i = 0; i < attMap.getLength(); i++) {
				Node attNode = attMap.item(i);
				// skip xmlns
				if ((((Attr) attNode).getPrefix() != null && ((Attr) attNode)
						.getPrefix().equals("xmlns"))
						|| (((Attr) attNode).getPrefix() == null && ((Attr) attNode)
								.getNodeName().equals("xmlns"))) {
					continue;
				}

				if (attNode.getNodeType() == Node.ATTRIBUTE_NODE) {

					
					// Each attribute's namespace gets a DocumentRoot (created on first use), which
					// receives a global property for the attribute. Unqualified attributes use the
					// null namespace.
					AbstractTypeImpl documentRootType = (AbstractTypeImpl) registry
							.getType(((Attr) attNode).getNamespaceURI(),
									"DocumentRoot");

					if (documentRootType == null) { // build the DocumentRoot

						// Type itself.
						documentRootType = (AbstractTypeImpl) createDocumentRoot(
								((Attr) attNode).getPrefix(), ((Attr) attNode)
										.getNamespaceURI());
						if (registry instanceof TypeRegistryModifier) {
							((TypeRegistryModifier) registry)
									.addType(documentRootType);
						}
					}

					// Attributes of unknown content are always typed as commonj.sdo String, so
					// their values are kept as text.
					Type typeOfProperty = registry.getType(
							"commonj.sdo", "String");

					PropertyImpl property = null;

					// A property already on the object's type is reused, so repeated elements of
					// the same type share one attribute property. It must be a PropertyImpl for
					// the cast to succeed.
					property = (PropertyImpl) dataObject.getType().getProperty(
							attNode.getLocalName());

					if (property == null) {
						// build the Property for the attribute
						property = new PropertyImpl(
								((Attr) attNode).getLocalName(),
								typeOfProperty,
								typeOfProperty,
								((Attr) attNode).getNamespaceURI(),
								((Attr) attNode)
										.getPrefix(), true, true, true);

						property.setContainingType(typeOfProperty);
						documentRootType.properties.put(property.getName(),
								property);

						if (registry.isCaseInsensitive()) {
							documentRootType.uppercaseProperties.put(property
									.getName().toUpperCase(), property
									.getName());
						}
					}

					// The property is also put into the object's own type map, so getProperty
					// finds it now, and later instances of the same type reuse it.
					if (dataObject.getType().getProperty(property.getName()) == null) {
						((AbstractTypeImpl) dataObject.getType()).properties
								.put(property.getName(), property);

						if (registry.isCaseInsensitive()) {
							((AbstractTypeImpl) dataObject.getType()).uppercaseProperties
									.put(property.getName().toUpperCase(),
											property.getName());
						}
					}

					// Both changed types are registered again when the registry accepts
					// modifications.
					if (registry instanceof TypeRegistryModifier) {
						((TypeRegistryModifier) registry)
								.addType(documentRootType);

						((TypeRegistryModifier) registry).addType(dataObject
								.getType());
					}

					// check for PrefixOption
					if (options != null && property instanceof PropertyImpl) {
						if (((XMLOption) options)
								.getNamespacePrefix(property
										.getPropertyTargetNamespace()) != null) {
							String prefix = ((XMLOption) options)
									.getNamespacePrefix(property
											.getPropertyTargetNamespace());

							property.setPropertyTargetNamespacePrefix(prefix);

						} else {
							property
									.setPropertyTargetNamespacePrefix(((Attr) attNode)
											.getPrefix());
						}

					} else {

						property
								.setPropertyTargetNamespacePrefix(((Attr) attNode)
										.getPrefix());
					}

					// This DataConverter overload converts using only the instance class and the
					// attribute text.
					Object data = DataConverter.convertStringDataToType(
							property.getType().getInstanceClass(),
							((Attr) attNode).getNodeValue());

					dataObject.set(property, data);
				}

			}
			// Now check for the child nodes
			NodeList childNodeList = parentNode.getChildNodes();
			// Child elements are handled after the attributes. Text nodes reach the TEXT_NODE
			// branch below, and other node kinds are ignored.
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node childNode = childNodeList.item(i);

				AbstractTypeImpl documentRootType = null;

				if (childNode.getNodeType() == Node.ELEMENT_NODE) {

					documentRootType = (AbstractTypeImpl) registry.getType(
							childNode.getNamespaceURI(), "DocumentRoot");

					if (documentRootType == null) { // build the DocumentRoot

						// Type itself.
						documentRootType = (AbstractTypeImpl) createDocumentRoot(
								childNode.getPrefix(),
								childNode.getNamespaceURI());
						if (registry instanceof TypeRegistryModifier) {
							((TypeRegistryModifier) registry)
									.addType(documentRootType);
						}
					}

					DataObjectImpl valueDataObject = null;
					PropertyImpl property = null;

					// An existing property is reused only when the child's namespace equals the
					// parent type's URI. A type with a null URI never matches, so each such child
					// builds a new property.
					if (dataObject.getType().getURI() != null
							&& dataObject.getType().getURI().equals(
									childNode.getNamespaceURI())) {
						property = (PropertyImpl) dataObject.getType()
								.getProperty(childNode.getLocalName());
					}

					if (property == null) {

						// build the Type for rootelementProperty

						Type baseType = registry.getType(
								"commonj.sdo", "DataObject");

						Type typeOfProperty = null;
						// Guesses the shape of an unknown element from its first child: text
						// that is not only white space makes a String leaf, otherwise an open
						// DataObject. For example, <a>text</a> gives a String property, while <a/>,
						// <a><b/></a> and <a>\n  <b/>\n</a> give a DataObject.
						if (childNode.getFirstChild() != null
								&& childNode.getFirstChild().getNodeValue() != null
								&& childNode.getFirstChild().getNodeValue().trim().length() > 0) {

							typeOfProperty = registry.getType(
									"commonj.sdo", "String");

							property = new PropertyImpl(childNode
									.getLocalName(), typeOfProperty,
									typeOfProperty, childNode.getNamespaceURI(),
									childNode.getPrefix(), true, true, true);

							// Text leaves are plain data properties. Complex children below become
							// single-valued containment properties, which the duplicate handling
							// further on can turn into many-valued ones.
							property.setContainment(false);

						} else {

							baseType = registry.getType("commonj.sdo",
									"DataObject");

							typeOfProperty = new AbstractTypeImpl(childNode
									.getLocalName(), childNode.getNamespaceURI(),
									childNode.getPrefix(), baseType, false, // isSequenced
									true, // isOpen
									true, registry);

							property = new PropertyImpl(childNode.getLocalName(),
									typeOfProperty, typeOfProperty, childNode
											.getNamespaceURI(), childNode
											.getPrefix(), false, // isMany
									false, // IsAttribute
									true);

							property.setContainment(true);

						}

						// Elements are never saved as attributes, so createChildNodes writes this
						// property as a child element.
						property.setIsAttribute(false);
						documentRootType.properties.put(property.getName(),
								property);

						if (registry.isCaseInsensitive()) {
							documentRootType.uppercaseProperties.put(property
									.getName().toUpperCase(), property
									.getName());
						}

						property.setContainingType(typeOfProperty);

						if (dataObject.getType().getProperty(property.getName()) == null) {
							((AbstractTypeImpl) dataObject.getType()).properties
									.put(property.getName(), property);

							if (registry.isCaseInsensitive()) {
								((AbstractTypeImpl) dataObject.getType()).uppercaseProperties
										.put(property.getName().toUpperCase(),
												property.getName());
							}
						}

						// The new property type and the changed parent type are registered when
						// the registry accepts modifications.
						if (registry instanceof TypeRegistryModifier) {
							((TypeRegistryModifier) registry)
									.addType(typeOfProperty);
							((TypeRegistryModifier) registry)
									.addType(dataObject.getType());
						}
						// check for PrefixOption
						if (options != null
								&& property instanceof PropertyImpl) {
							if (((XMLOption) options)
									.getNamespacePrefix(property
											.getPropertyTargetNamespace()) != null) {
								String prefix = ((XMLOption) options)
										.getNamespacePrefix(property
												.getPropertyTargetNamespace());

								property
										.setPropertyTargetNamespacePrefix(prefix);
								// Marking the property qualified makes createChildNodes write it
								// through createElementNS with its prefix instead of as an
								// unqualified local element.
								property.setQualified(true);

							} else {
								property
										.setPropertyTargetNamespacePrefix(childNode
												.getPrefix());
								property.setQualified(true);

							}

						} else {

							property
									.setPropertyTargetNamespacePrefix(childNode
											.getPrefix());
							property.setQualified(true);

						}

						// A String leaf has no object of its own. The recursion reuses the parent
						// object, so the leaf's text node reaches the TEXT_NODE branch and sets
						// the property named after the leaf on the parent. For example,
						// <a><name>Bob</name></a> sets name="Bob" on a. Attributes of the leaf are
						// also added to the parent.
						if ((property.getType().getInstanceClass().getName())
								.equals("java.lang.String")) {

							createDataObjectTree(childNode, dataObject,
									options,useStaticSDO);
							continue;

						}

					} else if (property != null) {
						if (dataObject.getType().getProperty(property.getName()) == null) {
							((AbstractTypeImpl) dataObject.getType()).properties
									.put(property.getName(), property);

							if (registry.isCaseInsensitive()) {
								((AbstractTypeImpl) dataObject.getType()).uppercaseProperties
										.put(property.getName().toUpperCase(),
												property.getName());
							}
							documentRootType.properties.put(property.getName(),
									property);

							if (registry.isCaseInsensitive()) {
								documentRootType.uppercaseProperties.put(
										property.getName().toUpperCase(),
										property.getName());
							}
						}
						// An existing String property is filled the same way, by recursing with
						// the parent object so that the text branch can set it.
						if ((property.getType().getInstanceClass().getName())
								.equals("java.lang.String")) {

							createDataObjectTree(childNode, dataObject,
									options,useStaticSDO);
							continue;

						}
					}

					// The child object is created through the global DataFactory rather than the
					// registry-bound factory, and its container link is set directly.
					valueDataObject = (DataObjectImpl) DataFactory.INSTANCE
							.create(property.getType());

					valueDataObject.containerDataObject = dataObject;

					// add the child dataobject to dataobject
					if (dataObject.get(property) != null) {
						if (!property.isMany()) {
							((DataObjectImpl) dataObject).getPropertyItem(
									property.getName(),
									property.getPropertyTargetNamespace())
									.convertToMany();
						}

						List list = (List) dataObject.get(property);
						list.add(valueDataObject);
					} else {
						dataObject.set(property, valueDataObject);
					}

					// The recursion continues into the new child object, so nested unknown content
					// produces nested open types.
					createDataObjectTree(childNode, valueDataObject, options,useStaticSDO);

				} else if (childNode.getNodeType() == Node.TEXT_NODE) {
					// if no localName and not newline or tab data then we have
					// a
					// text node
					if (childNode.getLocalName() == null
							&& childNode.getNodeValue() != null
							&& !childNode.getNodeValue().startsWith("\n")
							&& !childNode.getNodeValue().startsWith("\t")) {

						// The value is stored under the parent element's name, because for String
						// leaves the recursion passed in the object that owns that property.
						String parentNodeName = childNode.getParentNode()
								.getLocalName();
						if (dataObject.getType().getProperty(parentNodeName) != null) {
							Object data = DataConverter
									.convertStringDataToType(
											dataObject.getType().getProperty(
													parentNodeName).getType()
													.getInstanceClass(),
											childNode.getNodeValue());
							dataObject.set(parentNodeName, data);
						}

					}
				}
			}

		}

	}

	
    /**
     * Without options, the DOM keeps only properties that were not created during loading, and
     * formatting follows the document's own settings.
     */
    public String save(DataObject dataObject, String rootElementURI,String rootElementName) {
        
    	StringWriter stringWriter = new StringWriter();
        try {
            save(this.createDocument(dataObject, rootElementURI,rootElementName), stringWriter, null);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        return stringWriter.toString();
    }

    public void save(DataObject dataObject, String rootElementURI,String rootElementName, OutputStream outputStream) throws IOException{

    	// The XMLDocument is built with null options and then streamed in the document's encoding.
    	XMLDocument xmlDocument = this.createDocument(dataObject, rootElementURI,rootElementName);
        
    	save(xmlDocument, outputStream, null);
        
    }
    
    /**
     * The options take part twice: in building the DOM, for prefixes and SAVE_UNKNOWN, and again
     * in formatting the output.
     */
    public String save(DataObject dataObject, String rootElementURI,String rootElementName, Object options) {

        StringWriter stringWriter = new StringWriter();
        try {
            save(this.createDocument(dataObject, rootElementURI,rootElementName,options), stringWriter, options);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        return stringWriter.toString();
    }
    
    public void save(DataObject dataObject, String rootElementURI,String rootElementName, OutputStream outputStream, Object options) throws IOException{

    	save(this.createDocument(dataObject, rootElementURI,rootElementName,options), outputStream, options);

    }
    

	/**
	 * The bytes are written in the encoding that the XML declaration names: the XMLOption's when
	 * options are given, otherwise the document's.
	 */
	public void save(XMLDocument xmlDocument, OutputStream outputStream,Object options) throws IOException {

		String encoding = (options != null) ? ((XMLOption) options).getEncoding() : xmlDocument.getEncoding();
		// The writer wraps the raw stream in the chosen encoding, so that characters are encoded
		// to match the declaration the serializer writes.
		Writer outputWriter = new BufferedWriter(
				new OutputStreamWriter(outputStream, encoding));

		save(xmlDocument, outputWriter, options);

	}

	public void save(XMLDocument xmlDocument, Result outputResult, Object options)throws IOException {

		// Precondition: outputResult must be a StreamResult that carries a Writer.
		save(xmlDocument, ((StreamResult)outputResult).getWriter(), options);
	}

	public void save(XMLDocument xmlDocument, Writer outputWriter, Object options)throws IOException {

		// With a null document or a null writer, nothing is written and no error is raised.
		if (xmlDocument != null && outputWriter != null) {
			Document updateDoc = ((XMLDocumentImpl) xmlDocument).getDocument();

			// The DOM is rebuilt from the current root object, so changes made after loading or
			// after createDocument show up in the output. The root element's namespace and local
			// name are taken from the first child of the stored DOM.
			XMLDocument updatedXMLDocument = this.createDocument(xmlDocument
					.getRootObject(), updateDoc.getFirstChild()
					.getNamespaceURI(), updateDoc.getFirstChild().getLocalName(),options);

			updateDoc = ((XMLDocumentImpl) updatedXMLDocument).getDocument();

			// The document's own settings apply; save options given below replace them.
			OutputFormat outPutFormat = new OutputFormat();
			outPutFormat.setEncoding(xmlDocument.getEncoding());
			outPutFormat.setVersion(xmlDocument.getXMLVersion());
			outPutFormat.setOmitXMLDeclaration(!xmlDocument.isXMLDeclaration());
			// The schema location hints are added as xsi attributes on the rebuilt root element,
			// because the rebuild does not carry them over.
			if (xmlDocument.getSchemaLocation() != null) {
				updateDoc.getDocumentElement().setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
						"xsi:schemaLocation", xmlDocument.getSchemaLocation());
			}
			if (xmlDocument.getNoNamespaceSchemaLocation() != null) {
				updateDoc.getDocumentElement().setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
						"xsi:noNamespaceSchemaLocation", xmlDocument.getNoNamespaceSchemaLocation());
			}


			// The options replace the document's values for the declaration and the encoding.
			// Indenting is set only from the options.
			if(options!=null) {
				outPutFormat.setOmitXMLDeclaration(((XMLOption) options)
						.getOmitXMLDeclaration());

				outPutFormat.setEncoding(((XMLOption) options).getEncoding());

				outPutFormat.setIndenting(((XMLOption) options).getIndenting());
			}
			
			XMLSerializer xmlSerializer = new XMLSerializer(outPutFormat);
			// Namespace handling is switched on so that elements and attributes made with
			// createElementNS get their namespace declarations in the output.
			xmlSerializer.setNamespaces(true);
			xmlSerializer.setOutputCharStream(outputWriter);
			xmlSerializer.serialize(updateDoc);

		}
	}

	public XMLDocument createDocument(DataObject dataObject, String rootElementURI,String rootElementName) {
        
        return this.createDocument(dataObject, rootElementURI,rootElementName,null);
    }

    public XMLDocument createDocument(DataObject dataObject, String rootElementURI,String rootElementName,
            Object options) {

	    TypeRegistry typeRegistry = null;
        AbstractTypeImpl type = null;
        if(dataObject!=null) {
            type =  (AbstractTypeImpl)((DataObjectImpl)dataObject).getType();
            // The DOM is built against the registry of the object's own type, which may differ
            // from this helper's registry.
            typeRegistry = type.typeRegistry;
        } else {
            
            throw new RuntimeException("dataObject is null");
        }
	    
	    // derive the root element name when none is given
        if(rootElementName==null) {
           	 // For a DocumentRoot object, the root element is named after the first
           	 // non-open-content property that is set, in property-item order. A DocumentRoot with
           	 // "order" set gives "order". Any other object, or a DocumentRoot with nothing set, is
           	 // named after its type, so a Customer object gives "Customer".
           	 if(rootElementName == null && dataObject.getType().getName().equals("DocumentRoot") ){
           		List propertyItems = ( (DataObjectImpl)dataObject).getPropertyItems();
           		for(Iterator iterator = propertyItems.iterator();iterator.hasNext();) {
           			PropertyItem propertyItem =(PropertyItem) iterator.next();
           			if(!propertyItem.getProperty().isOpenContent()) {
           				 if(dataObject.isSet(propertyItem.getProperty())) {
               				rootElementName = propertyItem.getProperty().getName();
               				break;
           				 }
           			}
           		}
           		
           }
           if(rootElementName==null) {
               rootElementName = dataObject.getType().getName();
           }
        }
        
       // The namespace defaults to the type's URI. A different namespace passed in is rejected:
       // for a type in "urn:a", passing "urn:b" throws a RuntimeException that wraps an
       // UnsupportedOperationException.
       if (rootElementURI==null) {
    	   rootElementURI = dataObject.getType().getURI();
       }
       if(rootElementURI!=null&&!rootElementURI.equals(((DataObjectImpl)dataObject).getType().getURI() ) ) {
           UnsupportedOperationException e = new UnsupportedOperationException("Method parameter rootElementURI value "+rootElementURI+" does not match with type namespaceURI "+((DataObjectImpl)dataObject).getType().getURI());
           throw new RuntimeException( e);  
       }
        
           
           
           // The type collection for the root namespace supplies the default prefix for that
           // namespace.
           TypeCollectionImpl typeCollection = (TypeCollectionImpl) typeRegistry.getTypes(rootElementURI);
           
           String rootElementQName = rootElementName;
           
           // Prefix order for the root element. With UseDefaultPrefix, only the collection's
           // default prefix is used, and no prefix is written when it is null. Otherwise the
           // prefix recorded at load time comes first, then the collection default. An object
           // loaded as "ns:Order" is saved as "ns:Order" again.
           if(options!=null&&((XMLOption)options).getUseDefaultPrefix()&&typeCollection!=null){
                String prefix = typeCollection.getDefaultPrefix();
                if(prefix!=null) {
                    rootElementQName = prefix+":"+rootElementName;
                }
           }
                       
           else if(dataObject instanceof DataObjectImpl) {
               
        	   if(((DataObjectImpl)dataObject).getPrefix()!=null) {
                   String prefix = ((DataObjectImpl)dataObject).getPrefix();
                   rootElementQName = prefix+":"+rootElementName;
               }
               else  if(typeCollection!=null){
                    String prefix = typeCollection.getDefaultPrefix();
                    if(prefix!=null) {
                        rootElementQName = prefix+":"+rootElementName;
                    }
               }
           } else  if(typeCollection!=null) {
               String prefix = typeCollection.getDefaultPrefix();
               if(prefix!=null) {
                   rootElementQName = prefix+":"+rootElementName;
               }
           } 
        
           XMLDocumentImpl xmlDocument = new XMLDocumentImpl(rootElementURI, rootElementQName);
        
            
 
           Document document = xmlDocument.getDocument();
        
            
           Element rootElement = document.getDocumentElement();
        
        
           // When the object is itself its namespace's DocumentRoot, its properties are global
           // elements. The first of them is then written into the root element just created
           // instead of being nested one level deeper.
           boolean createChildElement = true;
           Type documentRootType = typeRegistry.getType(dataObject.getType().getURI(),"DocumentRoot");
        
           if(documentRootType!=null && documentRootType == dataObject.getType())
               createChildElement = false;
           else 
               createChildElement = true;
        
           // isRootDataObject is true, so namespace checks at this level use rootElementURI rather
           // than a containment property.
           createChildNodes(document, rootElement, dataObject,rootElementURI, rootElementName, options, createChildElement,true,typeRegistry);
           xmlDocument.setRootObject(dataObject);
        
           return xmlDocument;
        
    }

    /**
     * Writes each property item of dataObject into rootElement, in item order, as child elements,
     * attributes or text, and returns rootElement for the caller to append. createChildElement
     * false means the next value is written into rootElement itself. The flag then turns true, so
     * later values get their own elements.
     */
    private Node createChildNodes(Document document, Element rootElement, DataObject dataObject,String elementURI,String elementName,Object options, boolean createChildElement,boolean isRootDataObject,TypeRegistry typeRegistry) {
        List properties =  ( (DataObjectImpl)dataObject).getPropertyItems();
    
    
        Iterator iterator = properties.iterator();
    
    
        // Unless SAVE_UNKNOWN is set, properties that were created dynamically during a
        // CREATE_UNKNOWN load are left out of the output.
        boolean ignoreUnknownProperty = true;
        if (options != null && ((XMLOption)options).getSAVE_UNKNOWN() ) {
    
            if (options != null && ((XMLOption) options).getSAVE_UNKNOWN()) {
                ignoreUnknownProperty = false;
            }
        } 
        else {
            ignoreUnknownProperty = true;
        }
    
        boolean propertyIsQualified = false;
        boolean isParentPropertySameNameSpace = false;
        String prefix=null;
    
        while(iterator.hasNext()) {
            PropertyItem propertyItem = (PropertyItem) iterator.next();
            PropertyImpl property =  (PropertyImpl)propertyItem.getProperty();
        
           if(property.isDynamicallyCreatedOnLoad() && ignoreUnknownProperty)continue;
    
        
            propertyIsQualified = property.isQualified();
            String nameSpace = null;
             nameSpace = property.getPropertyTargetNamespace();
            
            TypeCollectionImpl typeCollection = (TypeCollectionImpl) typeRegistry.getTypes(nameSpace);
            typeRegistry.getType(nameSpace,"DocumentRoot");
    
            // Prefix order for each property. With UseDefaultPrefix, the collection's default
            // prefix is used. Otherwise the prefix recorded on the property at load time is used,
            // falling back to the collection default.
            if(options!=null&&((XMLOption)options).getUseDefaultPrefix()){

                  prefix = typeCollection.getDefaultPrefix();   
            }
            else {
                    prefix = property.getPropertyTargetNamespacePrefix();
                    if(prefix==null && typeCollection!=null) {
                        prefix =  typeCollection.getDefaultPrefix();  
                    }
            }
            
            // For example, the prefix "ns" and the property "item" give "ns:item". Without a
            // prefix the plain name is used.
            String propertyQName = (prefix!=null)? prefix+":"+property.getName() : property.getName();
        
            /**
            * Property is Containment Node Or Value item of a Sequence 
            */
            if(property.isContainment()) {
                DataObject childDataObject = null;
                if(property.isMany()) {
    
                    List listOfChildDataObjects = (List) propertyItem.getValue();
    
                    if(listOfChildDataObjects!=null) {
            
                    for(int i=0;i<listOfChildDataObjects.size();i++) {
                    
                        childDataObject = (DataObject) listOfChildDataObjects.get(i);
                    
                        Element childElement = null;
                    
                        if(createChildElement) {
                        
                            // The parent's namespace is its containment property's namespace, or
                            // elementURI at the root or where no containment property exists. If
                            // the namespace is the same and the property is unqualified, a plain
                            // local element is written. Otherwise createElementNS is used, so
                            // under "urn:a" an unqualified "urn:a" item gives <item>, while a
                            // qualified or "urn:b" item gives <ns:item>.
                            String parentElemNameSpace = (
                                    dataObject.getContainmentProperty()!=null&& !isRootDataObject) ? 
                                    ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI;
                            
                                     
                            String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                            isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                                (parentElemNameSpace==null && currentElemNameSpace ==null ) );
                            
                            if( isParentPropertySameNameSpace && !propertyIsQualified) {
                                childElement = document.createElement(property.getName());
                            }
                            else {
                                childElement = document.createElementNS(nameSpace,propertyQName);
                            }
                        
                            // The child element is filled completely by the recursion before it is
                            // appended, and the recursion returns the same element.
                            Node childNode = createChildNodes(document, childElement, childDataObject,nameSpace,property.getName(),options,
                                createChildElement,false,typeRegistry);
                        
                            rootElement.appendChild(childNode);
                        } else {
                            createChildElement = true;
                            childElement = rootElement;
                        
                            createChildNodes(document, childElement, childDataObject,nameSpace,property.getName(),options,
                                createChildElement,false,typeRegistry); 
                        }
                    
                    }
                    } //if listOfChildDataObjects not null end
            
                } else {
            
                    childDataObject = (DataObject) propertyItem.getValue();
    
                    if(childDataObject!=null) {
    
                        Element childElement = null;          
                
                        if(createChildElement) {
    
                        String parentElemNameSpace = (
                                dataObject.getContainmentProperty()!=null&& !isRootDataObject ? ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI);
    
                        String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                        isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                                (parentElemNameSpace==null && currentElemNameSpace ==null ) );
                        
                        if( isParentPropertySameNameSpace && !propertyIsQualified ) {
                            childElement = document.createElement(property.getName());
                        }
                        else {
                            childElement = document.createElementNS(nameSpace,propertyQName);
                        }
                    
                        Node childNode = createChildNodes(document, childElement, childDataObject,nameSpace,property.getName(),options,
                                createChildElement,false,typeRegistry);
                    
                        rootElement.appendChild(childNode);
                    
                        } else {
                    
                            createChildElement = true;
                            childElement = rootElement;      
                        
                            createChildNodes(document, childElement, childDataObject,nameSpace,property.getName(),options,
                            createChildElement,false,typeRegistry);
                    
                        }
        
                    } //if childDataObject not null end
            
                }
            
            }
            /**
            * Attribute of a non-containment property.
            */
    
            else if(property.isAttribute()) {
            
                // Attributes with a null value are omitted. The text comes from getStringValue.
                if(propertyItem.getValue()!=null) {
    
                    String parentElemNameSpace = (
                            dataObject.getContainmentProperty()!=null && !isRootDataObject ? ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI);
    
                    String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                    isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                        (parentElemNameSpace==null && currentElemNameSpace ==null ) );
                                                                
                    if( isParentPropertySameNameSpace && !propertyIsQualified ) {
                        rootElement.setAttribute( property.getName(),  propertyItem.getStringValue());
                    }
                    else {
                        rootElement.setAttributeNS(nameSpace,propertyQName,propertyItem.getStringValue());
                    }
                }
    
            }
        
            /**
            * Many-valued data property: one element per value.
            */
    
            else if(property.isMany()) {
            
                // Each item of a many-valued data property becomes its own element with its
                // serialized text. Null items are used only for nillable properties.
                List listOfPropertyValues = (List) propertyItem.getValue();
    
                if(listOfPropertyValues!=null) {
            
                    for(int i=0;i<listOfPropertyValues.size();i++) {
            
                    Object propertyValue = listOfPropertyValues.get(i);
                
                        if(propertyValue!=null) {
        
                            Element childElement = null;
                            Text value = document.createTextNode(propertyItem.serialize2String(propertyValue));
                            // A commonj.sdo "value" property is simple content, so its text is
                            // appended to the current element without a wrapper.
                            if(property.getName().equals("value") && property.getPropertyTargetNamespace().equals("commonj.sdo")) {
                                rootElement.appendChild(value);
                            }                                   
                            else if(createChildElement) {
                                
                                String parentElemNameSpace = (
                                        dataObject.getContainmentProperty()!=null && !isRootDataObject ? ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI);
    
                                String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                                isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                                    (parentElemNameSpace==null && currentElemNameSpace ==null ) );
            
                                if(isParentPropertySameNameSpace && !propertyIsQualified) {
                                    childElement = document.createElement(property.getName());
                                }
                                    else {
                                    childElement = document.createElementNS(nameSpace,propertyQName);
                                }
                                childElement.appendChild(value);
                                rootElement.appendChild(childElement);
                        
                            } else {
                        
                                createChildElement = true;
                                childElement = rootElement;
                                childElement.appendChild(value);
    
                            }
                        } 
                        /**
                        * A null entry of a nillable many-valued property is written with xsi:nil.
                        * */
                        else if ( property.isNillable() && propertyValue==null) {
                                            
                            Element childElement = null;    
    
                            if(createChildElement) {
                                
                                String parentElemNameSpace = (
                                    dataObject.getContainmentProperty()!=null && !isRootDataObject ? ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI);
    
                                String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                                isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                                    (parentElemNameSpace==null && currentElemNameSpace ==null ) );
            
                                if(isParentPropertySameNameSpace && !propertyIsQualified) {
                                    childElement = document.createElement(property.getName());
                                } else {
                                    childElement = document.createElementNS(nameSpace,propertyQName);
                                }
                            } else {
                                createChildElement = true;
                                childElement = rootElement;
                            }
                                   
                            // The element built for a null item of a nillable property is marked
                            // xsi:nil="true".
                            childElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:nil", "true");
                            
                        }
                                            
                    }//for end   
    
                } //if listOfPropertyValues not null end
        
            } 
    
            /*
            * Single-valued data property. A nillable property without a value
            * is written with xsi:nil.
            */
            else {
            
                Element childElement = null;
                
                if(createChildElement) {
            
                    String parentElemNameSpace = (
                        dataObject.getContainmentProperty()!=null && !isRootDataObject ? ((PropertyImpl)dataObject.getContainmentProperty()).getPropertyTargetNamespace() : elementURI);
    
                    String currentElemNameSpace = property.getPropertyTargetNamespace(); 
    
                    isParentPropertySameNameSpace = ( (parentElemNameSpace!=null && parentElemNameSpace.equals(currentElemNameSpace)) ||
                        (parentElemNameSpace==null && currentElemNameSpace ==null ) );
                        
                    if(isParentPropertySameNameSpace && !propertyIsQualified) {
                        childElement = document.createElement(property.getName());
                    }
                    else {
                     childElement = document.createElementNS(nameSpace,propertyQName);
                    }
                } else {
                    childElement = rootElement;
                }
            
                // For a single-valued nillable property, null and "" are both written as an empty
                // element marked xsi:nil="true". For example, a nillable "note" with no value
                // gives <note xsi:nil="true"/>. A non-nillable property with a null value matches
                // neither branch, so it is omitted.
                if(property.isNillable() && (propertyItem.getValue()==null ||propertyItem.getValue().equals("") )  )   {
                    Text value = document.createTextNode("");        
                    // An empty simple-content value adds empty text to the current element, and
                    // continue skips the nil marking and the append.
                    if(property.getName().equals("value") && property.getPropertyTargetNamespace().equals("commonj.sdo")) {
                        rootElement.appendChild(value);
                        continue;
                    }
                    childElement.appendChild(value);
                    if(propertyItem.getValue()==null ||propertyItem.getValue().equals("") ) {
                        childElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:nil", "true");
                    }
                    if(createChildElement) {
                        rootElement.appendChild(childElement);
                    }
                    else {
                    createChildElement = true;
                    }
                }    
                else if(propertyItem.getValue()!=null) {
                    Text value = document.createTextNode(propertyItem.getStringValue());
                        
                        if(createChildElement) {
                        
                    
                            // Simple-content text goes directly into the current element. Any
                            // other value is wrapped in its element, which is appended.
                            if(property.getName().equals("value") && property.getPropertyTargetNamespace().equals("commonj.sdo")) {
                                rootElement.appendChild(value);
                                continue;
                            }
                            childElement.appendChild(value);
                            rootElement.appendChild(childElement);
                        }
                        else {
                            // When writing into the current element, the text is appended to it
                            // directly and the flag is set for any values after it.
                            createChildElement = true;
                            childElement = rootElement;
                            rootElement.appendChild(value);
                        }
                }
                
            
            }  
        }  // while
    
        // The element passed in is returned, so recursive callers can append it to their own
        // element.
        return rootElement;
    }

    private Type createDocumentRoot(String defaultPrefix,String namespaceURI )
    { 

            // Builds an unregistered DocumentRoot type bound to this helper's registry. Callers
            // add it to the registry when the registry accepts modifications.
            AbstractTypeImpl documentRootType = new AbstractTypeImpl(registry);
    
            documentRootType.name  = "DocumentRoot";

       
    
            // An empty input prefix is stored as null, so that no ":name" QName is later built
            // from it.
            documentRootType.defaultPrefix = ((defaultPrefix!=null) && defaultPrefix.equals(""))? null : defaultPrefix;
    
            documentRootType.URI  = namespaceURI;
    
        return documentRootType;
    }

	/**
	 * Defines an open-content property named after the node's local name, copying the type, many,
	 * default, readonly and nullable settings of the matching global property in the node's
	 * namespace's DocumentRoot. The settings are passed as a commonj.sdo Property data object to
	 * TypeHelper. The method returns null when no such global property exists, and callers then
	 * skip the node.
	 */
	private Property createOpenContentPropertyOfChildNode(Node childNode) {

		TypeHelper typeHelper = HelperProviderImpl.typeHelper(registry);
		DataFactory dataFactory = HelperProviderImpl.dataFactory(registry);
		Property openContentProperty = null;

		DataObject openContentPropertyDataObject = dataFactory.create(
				"commonj.sdo", "Property");

		Type documentRootType = registry.getType(childNode.getNamespaceURI(),
				"DocumentRoot");

		Property tmpGlobalProperty = null;
		if (documentRootType != null) {
			tmpGlobalProperty = documentRootType.getProperty(childNode
					.getLocalName());
		}
		if (tmpGlobalProperty != null) {
			// copy the settings of the global property
			openContentPropertyDataObject.set("type", tmpGlobalProperty
					.getType());

			openContentPropertyDataObject.set("name", childNode.getLocalName());

			boolean isMany = tmpGlobalProperty == null ? false
					: tmpGlobalProperty.isMany();
			Object defaultValue = tmpGlobalProperty == null ? null
					: tmpGlobalProperty.getDefault();
			boolean isReadOnly = tmpGlobalProperty == null ? false
					: tmpGlobalProperty.isReadOnly();
			boolean nullable = tmpGlobalProperty == null ? false
					: tmpGlobalProperty.isNullable();

			openContentPropertyDataObject.set("many", new Boolean(isMany));
			openContentPropertyDataObject.set("default", defaultValue);
			openContentPropertyDataObject
					.set("readonly", new Boolean(isReadOnly));
			openContentPropertyDataObject
					.set("nullable", new Boolean(nullable));

			openContentProperty = typeHelper.defineOpenContentProperty(
					childNode.getNamespaceURI(), openContentPropertyDataObject);

             // Attribute nodes get a property marked as an attribute, so that createChildNodes
             // writes them back as attributes.
             if(childNode.getNodeType() == Node.ATTRIBUTE_NODE )((PropertyImpl)openContentProperty).setIsAttribute(true);

		}

		return openContentProperty;
	}

	/**
	 * Returns true when the node has at least one element child or at least one attribute,
	 * namespace declarations included. For example, <a>x</a> gives false and <a id="1"/> gives
	 * true.
	 */
	private boolean checkNodeHasChildElements(Node node) {

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}

		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap != null) {

			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node attr = nodeMap.item(i);
				if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;

	}

	/**
	 * Decides whether an element with no content may store "". Only commonj.sdo data types are
	 * restricted, and the original type then decides. XSD and SDO names on the "not allowed" lists
	 * give false, and every other case gives true: xsd:int gives false, xsd:token gives true, and
	 * a data type outside commonj.sdo gives true. A null property gives false.
	 */
	private boolean isEmptyStringAllowedForType(Property property) {
		
		if(property==null)return false;
		
		PropertyImpl propertyImpl = (PropertyImpl)property;
		
		Type sdoTypeOfProperty = propertyImpl.getType();
		Type originalTypeOfProperty = propertyImpl.getOriginalType();
			
		if(sdoTypeOfProperty!=null&& sdoTypeOfProperty.isDataType()&&sdoTypeOfProperty.getURI()!=null&&sdoTypeOfProperty.getURI().equals("commonj.sdo")) {
			/* check for commonj.sdo types. Basically SDO String type(which maps to XSD string ) 
			 * is considered a data type that allows empty string value  */
			if(originalTypeOfProperty!=null&&originalTypeOfProperty.getURI()!=null&&originalTypeOfProperty.getURI().equals("http://www.w3.org/2001/XMLSchema")) {
				if(xsdTypeNames_EmptyStringValAllowed.contains(originalTypeOfProperty.getName()))return true;
				else if(xsdTypeNames_EmptyStringValNotAllowed.contains(originalTypeOfProperty.getName()))return false;
				else return true;
			} else if(originalTypeOfProperty!=null&&originalTypeOfProperty.getURI()!=null&&originalTypeOfProperty.getURI().equals("commonj.sdo")) {
				if(sdoTypeNames_EmptyStringValAllowed.contains(originalTypeOfProperty.getName()))return true;
				else if(sdoTypeNames_EmptyStringValNotAllowed.contains(originalTypeOfProperty.getName()))return false;
				else return true;
				
			} else return true;
			
		} else return true;
		
	}
	
	/**
	 * XSD string-like and any-type names, whose empty lexical value is accepted.
	 */
	private static ArrayList listOfXSDTypeNames_EmptyStringValueAllowed() {
		
		ArrayList xsdTypeNames_EmptyStringValAllowed = new ArrayList();
		xsdTypeNames_EmptyStringValAllowed.add("anyURI");
		xsdTypeNames_EmptyStringValAllowed.add("language");
		xsdTypeNames_EmptyStringValAllowed.add("normalizedString");
		xsdTypeNames_EmptyStringValAllowed.add("NOTATION");
		xsdTypeNames_EmptyStringValAllowed.add("string");
		xsdTypeNames_EmptyStringValAllowed.add("token");
		xsdTypeNames_EmptyStringValAllowed.add("anySimpleType");
		xsdTypeNames_EmptyStringValAllowed.add("anyType");
		
		return xsdTypeNames_EmptyStringValAllowed;
		
	}
	
	/**
	 * XSD names of numeric, boolean, date and time, binary, and name- or ID-like types, where an
	 * empty string is not stored.
	 */
	private static ArrayList listOfXSDTypeNames_EmptyStringValueNotAllowed() {
		
		ArrayList xsdTypeNames_EmptyStringValNotAllowed = new ArrayList();
		xsdTypeNames_EmptyStringValNotAllowed.add("base64Binary");
		xsdTypeNames_EmptyStringValNotAllowed.add("boolean");
		xsdTypeNames_EmptyStringValNotAllowed.add("byte");
		xsdTypeNames_EmptyStringValNotAllowed.add("date");
		xsdTypeNames_EmptyStringValNotAllowed.add("dateTime");
		xsdTypeNames_EmptyStringValNotAllowed.add("decimal");
		xsdTypeNames_EmptyStringValNotAllowed.add("double");
		xsdTypeNames_EmptyStringValNotAllowed.add("duration");
		xsdTypeNames_EmptyStringValNotAllowed.add("ENTITIES");
		xsdTypeNames_EmptyStringValNotAllowed.add("ENTITY");
		xsdTypeNames_EmptyStringValNotAllowed.add("float");
		xsdTypeNames_EmptyStringValNotAllowed.add("gDay");
		xsdTypeNames_EmptyStringValNotAllowed.add("gMonth");
		xsdTypeNames_EmptyStringValNotAllowed.add("gMonthDay");
		xsdTypeNames_EmptyStringValNotAllowed.add("gYear");
		xsdTypeNames_EmptyStringValNotAllowed.add("gYearMonth");
		xsdTypeNames_EmptyStringValNotAllowed.add("hexBinary");
		xsdTypeNames_EmptyStringValNotAllowed.add("ID");
		xsdTypeNames_EmptyStringValNotAllowed.add("IDREF");
		xsdTypeNames_EmptyStringValNotAllowed.add("IDREFS");
		xsdTypeNames_EmptyStringValNotAllowed.add("int");
		xsdTypeNames_EmptyStringValNotAllowed.add("integer");
		xsdTypeNames_EmptyStringValNotAllowed.add("long");
		xsdTypeNames_EmptyStringValNotAllowed.add("Name");
		xsdTypeNames_EmptyStringValNotAllowed.add("NCName");
		xsdTypeNames_EmptyStringValNotAllowed.add("negativeInteger");
		xsdTypeNames_EmptyStringValNotAllowed.add("NMTOKEN");
		xsdTypeNames_EmptyStringValNotAllowed.add("NMTOKENS");
		xsdTypeNames_EmptyStringValNotAllowed.add("nonNegativeInteger");
		xsdTypeNames_EmptyStringValNotAllowed.add("nonPositiveInteger");
		xsdTypeNames_EmptyStringValNotAllowed.add("positiveInteger");
		xsdTypeNames_EmptyStringValNotAllowed.add("QName");
		xsdTypeNames_EmptyStringValNotAllowed.add("short");
		xsdTypeNames_EmptyStringValNotAllowed.add("time");
		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedByte");
		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedInt");
		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedLong");
		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedShort");
		
		return xsdTypeNames_EmptyStringValNotAllowed;
		
	}
	
	/**
	 * SDO names whose values can hold an empty string.
	 */
	private static ArrayList listOfSDOTypeNames_EmptyStringValueAllowed() {
		
		ArrayList sdoTypeNames_EmptyStringValAllowed = new ArrayList();
		sdoTypeNames_EmptyStringValAllowed.add("String");
		sdoTypeNames_EmptyStringValAllowed.add("URI");
		sdoTypeNames_EmptyStringValAllowed.add("Character");
		sdoTypeNames_EmptyStringValAllowed.add("Object");
		
		return sdoTypeNames_EmptyStringValAllowed;
		
	}
	
	/**
	 * SDO names for which an empty element is left unset instead of being stored as "", including
	 * the list type Strings.
	 */
	private static ArrayList listOfSDOTypeNames_EmptyStringValueNotAllowed() {
		
		ArrayList sdoTypeNames_EmptyStringValNotAllowed = new ArrayList();
		sdoTypeNames_EmptyStringValNotAllowed.add("Boolean");
		sdoTypeNames_EmptyStringValNotAllowed.add("Byte");
		sdoTypeNames_EmptyStringValNotAllowed.add("Bytes");
		sdoTypeNames_EmptyStringValNotAllowed.add("Date");
		sdoTypeNames_EmptyStringValNotAllowed.add("DateTime");
		sdoTypeNames_EmptyStringValNotAllowed.add("Day");
		sdoTypeNames_EmptyStringValNotAllowed.add("Decimal");
		sdoTypeNames_EmptyStringValNotAllowed.add("Double");
		sdoTypeNames_EmptyStringValNotAllowed.add("Duration");
		sdoTypeNames_EmptyStringValNotAllowed.add("Float");
		sdoTypeNames_EmptyStringValNotAllowed.add("Int");
		sdoTypeNames_EmptyStringValNotAllowed.add("Integer");
		sdoTypeNames_EmptyStringValNotAllowed.add("Long");
		sdoTypeNames_EmptyStringValNotAllowed.add("Month");
		sdoTypeNames_EmptyStringValNotAllowed.add("MonthDay");
		sdoTypeNames_EmptyStringValNotAllowed.add("Short");
		sdoTypeNames_EmptyStringValNotAllowed.add("Strings");
		sdoTypeNames_EmptyStringValNotAllowed.add("Time");
		sdoTypeNames_EmptyStringValNotAllowed.add("Year");
		sdoTypeNames_EmptyStringValNotAllowed.add("YearMonth");
		sdoTypeNames_EmptyStringValNotAllowed.add("YearMonthDay");
		
		return sdoTypeNames_EmptyStringValNotAllowed;
		
	}
	
}
