/*
 * Castor URI resolver that passes every lookup to Castor's default resolver, but resolves URIs
 * against one fixed schema location given at construction instead of the caller's base.
 */
package com.zallador.sdo.impl.util;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URIResolverImpl;

public class CustomURIResolver implements URIResolver{
	/**
	 * Delegate that does the actual resolution for both URIs and URNs.
	 */
	URIResolverImpl resolver = new URIResolverImpl();
	private String schemaLocation;	
		
	public CustomURIResolver(String schemaLocation){
		this.schemaLocation = schemaLocation;
	}
	

	public URILocation resolve(String uri, String base) throws URIException {
		// The given base is ignored; URIs are always resolved against the configured schema location.
		return resolver.resolve(uri, schemaLocation);
	}
	

	/**
	 * URNs take no base, so the configured schema location plays no part here.
	 */
	public URILocation resolveURN(String urn) throws URIException {
		return resolver.resolveURN(urn);
	}	
}
