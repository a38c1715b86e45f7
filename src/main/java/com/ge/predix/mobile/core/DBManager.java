package com.ge.predix.mobile.core;

import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface to encapsulate a manager to the database
 *
 */
interface DBManager
{	
	/**
	 * Sets up manager
	 */
	public void setupManager(String userName, DBTaskCompleteCallback dbTaskCompleteCallback);
	/**
	 * Operations take the database URL string and report completion through the callback.
	 */
	public void createDatabase(String databaseName, final DBTaskCompleteCallback dbTaskCompleteCallback);
	public void deleteDatabase(String databaseName, final DBTaskCompleteCallback dbTaskCompleteCallback);
	public void close(DBTaskCompleteCallback dbTaskCompleteCallback);
	
	public Map<String, Object> getReplicationStatus(String databaseName);
	
	/**
	 * Asynchronous db document lookup using a public key
	 * @param key
	 * @param callback
	 */
	public void getDocument(String databaseName, final String key, DBTaskCompleteMapCallback callback);
	
	/**
	 * Asynchronous db document lookup by type
	 * @param type
	 * @param callback
	 */
	public void getDocumentsByType(String databaseName, List<Object> type, DBTaskCompleteMapListCallback callback);


	public void getDocumentsByView(String databaseName, String view, List<Object> keys, DBTaskCompleteMapListCallback callback);
	
	public void createDocument(String databaseName, final String keyValue,
							   final Map<String, Object> documentProperties, DBTaskCompleteMapCallback dbTaskCompleteCallback);
	public void updateDocument(String databaseName, final String keyValue,
							   final Map<String, Object> documentProperties, DBTaskCompleteMapCallback dbTaskCompleteCallback);


	public void deleteDocument(String databaseName, String keyValue, final DBTaskCompleteCallback dbTaskCompleteCallback);
	
	public void getDocumentAttachments(String databaseName, final String key, DBTaskCompleteMapCallback dbTaskCompleteCallback);
	
	/**
	 * Asynchronous attachment add to document with given key
	 * @param key
	 * @param dbStoreAttachments
	 * @param dbTaskCompleteCallback
	 */
	public void addDocumentAttachments(String databaseName, final String key, final DBStoreAttachment[] dbStoreAttachments,
			final DBTaskCompleteMapCallback dbTaskCompleteCallback);
	
	/**
	 * Establishes push and pull replication with the specified replication URL
	 * 
	 * @param replicationURL the URL of the remote database
	 * @param dbTaskCompleteCallback completion callback
	 * 
	 */		
	public void setupReplication(String databaseName, final String replicationURL, DBTaskCompleteCallback dbTaskCompleteCallback);

	
	/**
	 * Pauses replication
	 */
	public void pauseReplication();
	

	public void resumeReplication();
	
	/**
	 * Sends a REST request to the database router; the result arrives through the callback.
	 */
	public void callRouter(final URLRequest request, final URLResponseCallback dbRouterResponse);

	/**
	 * Callers check this before routing and call setupManager if it is false.
	 */
	public boolean isManagerSetup();
	
	public void subscribeToChanges(String databaseName, String documentId, final DBDocChangedMapCallback callback);


	/**
	 * update the pull replication channels
	 *
	 * @param addedChannels
	 *      channels to add
	 *
	 * @param removedChannels
	 *      channels to remove
	 *
	 * @param callback
	 *      completion callback
	 *
	 */
	public void updatePullReplicationChannels(final ArrayList<String> addedChannels, final ArrayList<String> removedChannels, final DBTaskCompleteCallback callback);


	/**
	 * remove all pull channels
	 *
	 * @param callback
	 *      completion callback
	 *
	 */
	public void removeAllChannels(final DBTaskCompleteCallback callback);


	/**
	 * update the push replication filter with the given parameters
	 *
	 * @param filterName
	 *      the name of the filter to ensure is set
	 * @param params
	 *      the parameter list required by this filter
	 * @param callback
	 *      completion callback
	 *
	 */
	public void updatePushReplicationFilter(final String filterName, final Map<String, Object> params, final DBTaskCompleteCallback callback);


	public interface DBDocChangedMapCallback
	{
		/**
		 * Receives the success flag and the changed values, keyed by string.
		 */
		public void onComplete(Boolean success, Map<? extends String, ?> changes);

	}
		
}
