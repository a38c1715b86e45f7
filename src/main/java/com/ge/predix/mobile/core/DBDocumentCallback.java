package com.ge.predix.mobile.core;

import org.json.JSONObject;

interface DBDocumentCallback
{

	/**
	 * @param success
	 * if the operation was a success
	 * 
	 * @param docID
	 * the document ID associated with this reply
	 * 
	 * @param document
	 * a JSONObject containing the DB document
	 * 
	 * @param failureReason
	 * if the operation failed a user readable message describing
	 * the failure is presented here, if success is TRUE this will be null.
	 * 
	 */
	public void documentResponse(boolean success, String docID, JSONObject document, String failureReason);

}
