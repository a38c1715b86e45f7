/*
 * Saves the unexpired, non-session cookies of a CookieStore to a file with Java serialization,
 * grouped by domain URI, and loads them back into a store. persistCookies debounces writes through
 * a Timer. lastCookies holds the last restored or written cookie list, shared between restore and
 * write, so an unchanged store is not written again.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

class CookiePersister
{
	private File storagePath;
	private Timer timer;
	/**
	 * Milliseconds between the last persistCookies call and the write.
	 */
	protected long writeDelay = 1 * 1000; //1 second delay
	
	private List<HttpCookie> lastCookies; 
	
	/**
	 * Creates the directory under user.dir if it is missing and returns cookies.pm inside it.
	 */
	protected static File getStoragePath() //based on the user.dir system property
	{
		String rootDirectoryPath = System.getProperty("user.dir");

		File file = new File(rootDirectoryPath, "data/data/com.couchbase.lite.test/files/pm/");		
		file.mkdirs();
		
		return new File(file, "/cookies.pm");
	}
	
	public CookiePersister()
	{
		this(getStoragePath());
	}
	
	public CookiePersister(File storagePath)
	{
		this.storagePath = storagePath;
	}
	
	public void persistCookies(final CookieStore cookieStore)
	{
		TimerTask task = new TimerTask(){

			@Override
			public void run()
			{
				persistCookiesWithoutDelay(cookieStore);
			}  
			
		};
		
		// Cancelling the pending timer drops the earlier write. For example, calls at 0 ms and 400
		// ms give a single write at about 1400 ms.
		if(timer != null)
		{
			try
			{
				timer.cancel();
			}
			catch(Exception e)
			{
				
			}
		}

		// A new Timer is needed because a cancelled Timer rejects any new task.
		timer = new Timer("Cookie Store Writer");
		timer.schedule(task, writeDelay);
	}
	
	void persistCookiesWithoutDelay(final CookieStore cookieStore)
	{		
		// A null map from findNonSessionCookies makes writeCookiesToDisk return without writing.
		writeCookiesToDisk(findNonSessionCookies(cookieStore));
	}
	
	
    @SuppressWarnings("unchecked")
	public void restoreCookies(final CookieStore cookieStore)
    {       	
    	try 
    	{

	    	Map<URI,List<SerializableHttpCookie>> cookieMap = loadCookiesFromDisk();	    		    	
	    	restoreCookiesToStore(cookieStore, cookieMap);
	    	
	    	// Taking the snapshot here means the first persist after a restore writes nothing when
	    	// the store is unchanged.
	    	lastCookies = cookieStore.getCookies();
	    		    	
    	}
    	catch (Exception e) 
    	{
    		// Any failure is logged, and cookies restored before it stay in the store. A missing
    		// file on first run is one such failure.
    		PredixSDKLogger.error(this, "Could not load cookies!", e);    			
		}
    }
	


	private Map<URI, List<SerializableHttpCookie>> findNonSessionCookies(final CookieStore cookieStore)
	{
		
		List<HttpCookie> allCookies = cookieStore.getCookies();
		
		// Returns null when nothing changed since the last write or restore; writeCookiesToDisk
		// treats null as "skip". HttpCookie.equals leaves the value out; the lists' text has it.
		if(lastCookies != null && lastCookies.equals(allCookies) && lastCookies.toString().equals(allCookies.toString()))
		{
			return null;
		}
		
		lastCookies = allCookies;
		
		//map to persist the cookies 
		Map<URI, List<SerializableHttpCookie>> cookieMap = new HashMap<URI, List<SerializableHttpCookie>>();
		
		for (HttpCookie cookie : allCookies)
		{
			//check if not session cookie
			if(cookie.getMaxAge() <= -1 || cookie.hasExpired())
			{
				continue;
			}
			
			SerializableHttpCookie serializableHttpCookie = new SerializableHttpCookie(cookie);
			
			try
			{
				// Cookies are keyed by their domain; a domain that is not a valid URI drops only
				// that cookie, with a warning.
				URI key = new URI(cookie.getDomain());
				
				/* Load cookie stored */
				List<SerializableHttpCookie> serializableHttpCookies = cookieMap.get(key);
				
				if(serializableHttpCookies == null) serializableHttpCookies = new ArrayList<SerializableHttpCookie>();
				
				//only persist unique cookies
				if (! serializableHttpCookies.contains(serializableHttpCookie)) {
					/* Add this cookie */
					serializableHttpCookies.add(serializableHttpCookie);

					/* Re-insert into collection */
					cookieMap.put(key, serializableHttpCookies);
				}
			}
			catch (URISyntaxException e)
			{
				PredixSDKLogger.warning(this, "could not store cookie in persistent store");
			}
		}
		
		return cookieMap;
	}
	
	void writeCookiesToDisk(final Map<URI, List<SerializableHttpCookie>> cookieMap)
	{    	
    	if(cookieMap == null) return;
    	
    	 ObjectOutputStream objectOutputStream;
		try 
		{
			// Replaces the whole file on each write.
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(storagePath));
	        objectOutputStream.writeObject(cookieMap);
	        objectOutputStream.flush();
	    	objectOutputStream.close();
	    	
		} 
		catch (IOException e) 
		{
			PredixSDKLogger.error(this, "could not store cookies to persistent store", e);
		} 
	}

	private void restoreCookiesToStore(final CookieStore cookieStore, Map<URI, List<SerializableHttpCookie>> cookieMap)
	{
		Set<URI> keys = cookieMap.keySet();
		for(URI uri : keys)
		{
			List<SerializableHttpCookie> cookies = cookieMap.get(uri);
			if(cookies == null) continue;

			for(SerializableHttpCookie serializableHttpCookie : cookies)
			{		
				HttpCookie cookie = serializableHttpCookie.getCookie();
				//checking if cookie is session or has expired, do not restore
				if(cookie != null && cookie.getMaxAge() > -1 && ! cookie.hasExpired() )
				{
					cookieStore.add(uri, cookie);
				}					
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	private Map<URI,List<SerializableHttpCookie>> loadCookiesFromDisk() throws IOException,
			ClassNotFoundException
	{
		// try-with-resources closes the stream; the cast of the read object is unchecked.
		try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(storagePath))) {
	    	return (Map<URI, List<SerializableHttpCookie>>) objectInputStream.readObject();
		}
	}
}
