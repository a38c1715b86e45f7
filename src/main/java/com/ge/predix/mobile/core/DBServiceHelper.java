package com.ge.predix.mobile.core;

/**
 * Database jobs that boot and authentication run through the service router and the database manager.
 */
interface DBServiceHelper {
	/**
	 * Sets up the database manager for the user of the current session
	 */
	void setupManager(DBTaskCompleteCallback callback);

	/**
	 * Extracts the attachments of a web app document and answers the file URL of its start page
	 */
	void downloadApp(String appDocumentID, String startPageKey, DBDocumentCallback documentCallback);

	/**
	 * Answers the PM app document of this application
	 */
	void getPMAppDocument(DBTaskCompleteMapCallback documentCallback);
}
