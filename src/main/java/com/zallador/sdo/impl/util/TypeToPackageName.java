package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.registry.TypeRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Makes the Java package name of a namespace: the registry's package prefix followed by the
 * namespace's words, the host of a URL reversed, each made a legal Java identifier.
 * For example "http://www.example.com/order" with prefix "sdo.generated" gives
 * "sdo.generated.com.example.order".
 */
public class TypeToPackageName {

	/**
	 * Includes true, false and null, which cannot be identifiers either.
	 */
	private static final List KEYWORDS = Arrays.asList(new String[] {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
		"float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
		"native", "new", "null", "package", "private", "protected", "public", "return", "short",
		"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient",
		"true", "try", "void", "volatile", "while"});

	public String makePackageName(TypeRegistry registry, String uri) {
		StringBuffer packageName = new StringBuffer();
		// With a null prefix the package is only the namespace's words; a null uri leaves only the
		// prefix.
		String prefix = SDOUtil.getPackagePrefix(registry);
		if (prefix != null) {
			packageName.append(prefix.trim());
		}
		if (uri != null) {
			String rest = uri.trim();
			List words = new ArrayList();
			// Without "://" only a leading "urn:" is dropped; a form like "file:/a" keeps "file"
			// as a word.
			int scheme = rest.indexOf("://");
			if (scheme != -1) {
				// The host of a URL is written the other way round, as Java packages are.
				rest = rest.substring(scheme + 3);
				int slash = rest.indexOf('/');
				String host = slash == -1 ? rest : rest.substring(0, slash);
				rest = slash == -1 ? "" : rest.substring(slash);
				int port = host.indexOf(':');
				// The port is dropped: "example.com:8080" gives com.example.
				if (port != -1) host = host.substring(0, port);
				List hostWords = split(host, ".");
				// Only a leading "www" is removed.
				if (hostWords.size() > 0 && hostWords.get(0).equals("www")) hostWords.remove(0);
				Collections.reverse(hostWords);
				words.addAll(hostWords);
			} else if (rest.startsWith("urn:")) {
				rest = rest.substring(4);
			}
			// ".xsd" is dropped before splitting, so "…/order.xsd" gives order rather than
			// order.xsd.
			if (rest.endsWith(".xsd")) rest = rest.substring(0, rest.length() - 4);
			// StringTokenizer skips runs of separators, so "a//b" gives a and b, never an empty
			// word.
			words.addAll(split(rest, "/.:#?&=;"));
			for (int i = 0; i < words.size(); i++) {
				// A dot only when something precedes, so without a prefix the first word has none.
				if (packageName.length() > 0) packageName.append('.');
				// "urn:Shop-2:v1" with prefix "sdo.generated" gives "sdo.generated.shop_2.v1".
				packageName.append(identifier((String) words.get(i)));
			}
		}
		return packageName.toString();
	}

	private static List split(String text, String separators) {
		List words = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(text, separators);
		while (tokens.hasMoreTokens()) {
			words.add(tokens.nextToken());
		}
		return words;
	}

	/**
	 * Lower case; characters not allowed in an identifier become '_', and a leading digit or a
	 * keyword gets a '_' as well.
	 */
	private static String identifier(String word) {
		StringBuffer result = new StringBuffer();
		String lower = word.toLowerCase();
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		// Words are never empty, so charAt(0) exists; "2024" becomes "_2024".
		if (!Character.isJavaIdentifierStart(result.charAt(0))) result.insert(0, '_');
		// Checked after lower-casing, so "Class" becomes "class_".
		if (KEYWORDS.contains(result.toString())) result.append('_');
		return result.toString();
	}
}
