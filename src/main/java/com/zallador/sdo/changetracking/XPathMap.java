package com.zallador.sdo.changetracking;

import java.util.HashMap;
import java.util.Map;

/**
 * The location path of a change together with the namespace prefixes that the path uses.
 */
public class XPathMap {

  /** The path text; built from the leaf upwards, each step prepended. */
  public String xPath_ = "";

  /** Namespace URI to the artificial prefix used for it in the path. */
  public Map xPathMap_ = new HashMap();

  /** The number of prefixes handed out so far. */
  public int namespaceCount_ = 0;
}
