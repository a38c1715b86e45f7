package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

class CookieStoreManager extends CookieManager
{
	static final String Underscore_Replacement_Encoding = "underscorefix--predix";
	private CookiePersister cookiePersister;

	public CookieStoreManager() {
		this(null, null);
	}
    public CookieStoreManager(final CookieStore store, final CookiePolicy cookiePolicy) {
    	this(store, cookiePolicy, null); //no cookie persister
    }
	
    public CookieStoreManager(final CookieStore store, final CookiePolicy cookiePolicy, CookiePersister cookiePersister)
    {
    	super(store, cookiePolicy);
    	this.cookiePersister = cookiePersister;
    	
    	if(cookiePersister != null)
    	{
			// Restoring runs in the constructor, so stored cookies are present before the first
			// request.
			cookiePersister.restoreCookies(getCookieStore());
    	}  	
    }
    
	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		// put and get both fix the URI the same way, so a cookie stored under a fixed URI is found
		// again.
		uri = getFixedURI(uri);
		super.put(uri,responseHeaders);
		if(cookiePersister != null)
		{
			// Every put schedules a delayed save of the whole store.
			cookiePersister.persistCookies(getCookieStore());
		}
	}

	/**
	 * returns the cookie headers for the fixed URI
	 * 
	 * @param uri
	 * 		the request URI
	 * @param requestHeaders
	 * 		the request headers
	 * @return the cookie headers
	 * @throws IOException
	 */
	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		uri = getFixedURI(uri);
		return super.get(uri,requestHeaders);
	}

	 /**
	  * we don't want the cookie for the host name but will trust the domain given by the cookie for this session, fixed by wrapping with FixCookieHosts class
	  */
    @Override
    public CookieStore getCookieStore()
    {
    	// A new wrapper is returned on each call around the same underlying store.
    	return new FixCookieHosts(super.getCookieStore());    	
    }



	 /**
	  * for a URI without a host that contains "_", replaces each "_" with the replacement encoding
	  * @param uri
	  * 		the URI to fix
	  * @return the fixed URI, or the original one if it was not changed
	  */
	static URI getFixedURI(URI uri)
	{
		if(uri != null && uri.getHost() == null && uri.toString().contains("_"))
		{
			String uriString = uri.toString().replace("_", Underscore_Replacement_Encoding);
			try {
				uri = new URI(uriString);
			} 
			catch (URISyntaxException e)
			{
				PredixSDKLogger.warning(CookieStoreManager.class, "could not translate URI for cookie due to exception: ", e);
			}
		}
		return uri;
	}

}
