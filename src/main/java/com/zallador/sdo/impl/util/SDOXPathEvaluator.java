package com.zallador.sdo.impl.util;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPath;

/**
 * Evaluator for XPath Expressions over the SDO
 * 
 *
 */
public class SDOXPathEvaluator {

	/**
	 * For given XPath expressions it traverses the SDO instances and populates 
         * the result to the object accordingly 
	 * @param xpathExpr String. XPath expression
	 * @param contextObject Object. SDO instance
	 * @return Object. Returns the result after traversing the SDO instances using 
         *                the XPath Expression
	 * @throws TransformerException
	 * @see XPath
	 * @see SDOXPathVisitor
	 */
	public static Object evaluate(String xpathExpr, Object contextObject)
			throws TransformerException {
		// Parses the expression with no source locator or prefix resolver, so namespace prefixes
		// in the expression cannot be resolved here.
		XPath xpath = new XPath(xpathExpr, null, null, XPath.SELECT);
		SDOXPathVisitor sdoXPathVisitor = new SDOXPathVisitor(contextObject);

		// The visitor walks the parsed expression tree and navigates the context object step by
		// step to build the result.
		xpath.callVisitors(xpath, sdoXPathVisitor);
		return sdoXPathVisitor.getResultObject();
	}

}
