/*
 * Drives the app window: it updates the wait spinner, shows an error page, and loads a web app
 * into the web view from its stored database document. Loading takes two database lookups. First,
 * the app document's dependencies map turns a web app name into a document id. Then that
 * document's attachments give the folder and start page that form a file URL for Platform.loadURL.
 * Each database call is made blocking with a ten-second wait, and outcomes are reported as
 * WindowStatusCode values through a TaskObserver.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.enums.WaitState;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.URLQueryParser;
import com.ge.predix.mobile.platform.WaitStateModel;
import com.ge.predix.mobile.platform.WindowView;
import com.ge.predix.mobile.util.SafeMapValueExtractor;
import com.ge.predix.mobile.util.SynchronousTaskObserver;
import com.ge.predix.mobile.util.TaskObserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class WindowHandler {

	public void showSpinner(WindowView windowView, String message) {
		updateWindowState(WaitState.Waiting, windowView, message);
	}

	public void hideSpinner(WindowView windowView, String message) {
		updateWindowState(WaitState.NotWaiting, windowView, message);
	}

	/**
	 * Both spinner calls pass through here. A null message is forwarded unchanged; otherwise it is
	 * cleaned as URL-encoded text before the view gets it.
	 */
	private void updateWindowState(WaitState state, WindowView windowView, String message) {
		if (message != null) {
			// Plus signs are treated as encoded spaces, e.g. Loading+data becomes Loading data.
			message = message.replace("+", " ").trim();
			// A percent sign not followed by two hex digits is escaped to %25 so the decoder keeps
			// it literal, e.g. 50% done becomes 50%25 done and decodes back to 50% done.
			message = message.replaceAll("%(?![0-9a-fA-F]{2})", "%25").trim();
			try {
				String decoded = URLDecoder.decode(message, "UTF-8");
				// A U+FFFD replacement character means some escape was not valid UTF-8, so the
				// undecoded text is kept instead.
				message = decoded.contains("\ufffd") ? message : decoded;
			} catch (UnsupportedEncodingException e) {
				PredixSDKLogger.warning(getClass().getName(), "could not decode message for spinner: " + e.getLocalizedMessage());
			}
		}
		WaitStateModel waitStateModel = new WaitStateModel(state, message);
		windowView.updateWaitState(waitStateModel);

	}

	public void showSeriousErrorPage(Platform platform, String errorMessage) throws Exception {
		showSeriousErrorPage(platform, errorMessage, null, null);
	}

	/**
	 * The error text, route and method travel as the e, route and method query parameters of the
	 * error page URL. Any exception while building or loading that URL falls back to a native
	 * alert with the same three values.
	 */
	public void showSeriousErrorPage(Platform platform, String errorMessage, String route, String method) throws Exception {
		try {
			URL errorPagePath = retrieveSeriousErrorPagePath();
			URLQueryParser parser = new URLQueryParser(errorPagePath);
			parser.addQueryParameter("e", errorMessage);
			parser.addQueryParameter("route", route);
			parser.addQueryParameter("method", method);

			// The built URL goes through URLDecoder before loading, so any percent-escapes in it
			// turn back into plain characters.
			String url = URLDecoder.decode(parser.url().toString(), "UTF-8");
			platform.loadURL(url);
		} catch (Exception e) {
			platform.showAlert(errorMessage, route, method);
		}
	}

	/**
	 * Joins wwwFolderName and seriousErrorPage, e.g. www and error.html give www/error.html where
	 * the separator is a slash. A null or empty folder gives just the page name. With no
	 * baseAssetFolderPath the page is looked up as a class-path resource, which is null if absent;
	 * otherwise it is a file under that folder.
	 */
	private URL retrieveSeriousErrorPagePath() {

		ClassLoader classLoader = WindowHandler.class.getClassLoader();
		// Read the path from the configuration, if null
		// set the start page to an empty string. if it exists
		// then append the separator
		String fullPath = PredixMobileConfiguration.wwwFolderName;
		if(fullPath == null) fullPath = "";
		if (fullPath.length() > 0) fullPath += File.separator;
		fullPath += PredixMobileConfiguration.seriousErrorPage;

		if(PredixMobileConfiguration.baseAssetFolderPath == null) {
			return classLoader.getResource(fullPath);
		}

		try {
			return new File(PredixMobileConfiguration.baseAssetFolderPath +File.separator+fullPath).toURI().toURL();
		}
		catch (MalformedURLException e) {
			PredixSDKLogger.error(this, "Could not transform file path: " + PredixMobileConfiguration.baseAssetFolderPath +File.separator+fullPath + " to file URL");
			return null;
		}
	}
	
	public enum WindowStatusCode{
		Success,
		DocumentRetrievalError,
		PathToDocumentCouldNotBeDetermined
	}


	/**
	 * Blocks the calling thread in waitForResult until the callback form reports a status, then
	 * returns that status.
	 */
	public WindowStatusCode loadWebAppForAppId(String appId, Platform platform, DBManager dbManager) {
		SynchronousTaskObserver<WindowStatusCode> taskObserver = new SynchronousTaskObserver<WindowHandler.WindowStatusCode>();
		loadWebAppForAppId(appId, platform, dbManager, taskObserver);
		PredixSDKLogger.trace(this, "Waiting for webview to load");
		taskObserver.waitForResult();
		PredixSDKLogger.trace(this, "webview load complete");
		return taskObserver.getResult();
	}

	public void loadWebAppForAppId(String webAppId, Platform platform, DBManager dbManager, TaskObserver<WindowStatusCode> callback) {
		// A null or empty id, or a missing platform or database manager, is a caller error and
		// throws instead of reporting through the callback.
		if (dbManager == null || webAppId == null || platform == null || webAppId.length()==0)
			throw new RuntimeException("You must provide a appId, Platform instance and a dbmanager");

		try {
			String pmAppDocumentId = CoreConfigurationLoader.getPMAppDocumentId();
			// The app document id comes from configuration; webAppId is then resolved against that
			// document's dependencies.
			String webAppDocumentId = getWebAppDocumentIdFromDatabase(dbManager, pmAppDocumentId, webAppId);

			// If this was unable to parse out the main web app document,
			// just exit with error, do not show a serious error page.
			if(webAppDocumentId==null) {
				callback.taskComplete(false, WindowStatusCode.DocumentRetrievalError, "Could not find WebApp with matching AppId");
				return;
			}

			// Retrieve the stored document properties of the web app that was found.
			Map<String, Object> document = retrieveWebAppDocumentProperties(dbManager, webAppDocumentId);
			if(document==null) {
				callback.taskComplete(false, WindowStatusCode.DocumentRetrievalError, "Could not find WebApp with matching AppId");
				return;
			}

			// Retrieve information about location of currently active web app
			SafeMapValueExtractor attachmentDocumentMap = new SafeMapValueExtractor(document);

			// attachments_path is the folder holding the stored files. document holds the web
			// app's own properties: its main entry names the start page, and the whole map is also
			// passed to loadURL.
			String webAppPath = attachmentDocumentMap.get("attachments_path", String.class);

			Map webAppDocumentProperties = attachmentDocumentMap.get("document", Map.class);

			SafeMapValueExtractor webAppDoc = new SafeMapValueExtractor(webAppDocumentProperties);
			String webAppStartPage = webAppDoc.get("main", String.class);

			try {
				if (webAppPath == null) {
					throw new MalformedURLException("The file path can not be null");
				}
				// The start page is loaded from the attachments path of the stored document
				URL url = new URL("file", "", webAppPath + File.separator + webAppStartPage);
				PredixSDKLogger.trace(this, "Asking web view to load url " + url.toString());
				platform.loadURL(url.toString(), webAppDocumentProperties);
				PredixSDKLogger.trace(this, "Finished loading webview for url " + url.toString());
				// Success is reported only after loadURL returns, so the synchronous caller is
				// released once the load call itself has finished.
				callback.taskComplete(false, WindowStatusCode.Success, null);
			} catch (MalformedURLException e) {
				callback.taskComplete(false, WindowStatusCode.PathToDocumentCouldNotBeDetermined, e.getMessage());
			}
		}
		catch (Exception e) {
			// A failure thrown by either database helper, such as a failed lookup of the app
			// document, ends up here as DocumentRetrievalError.
			PredixSDKLogger.error("WindowHandler: could not found document for document because: "+e.getLocalizedMessage());
			callback.taskComplete(false, WindowStatusCode.DocumentRetrievalError, e.getMessage());
		}
	}
	
	/**
	 * look for the web application corresponding to the web app id provided
	 * from the PM document.
	 * @param dbManager
	 * @param appId
	 * @param webAppId
	 * @return the web app document id, or null if the web app entry has no details
	 * @throws Exception if the PM document could not be retrieved
	 */
	private String getWebAppDocumentIdFromDatabase(DBManager dbManager, String appId, String webAppId) throws Exception {
		// Turns the callback API into a blocking call: the anonymous callback forwards the outcome
		// to the observer, and this thread waits on it.
		final SynchronousTaskObserver<Map<String, Object>> callback = new SynchronousTaskObserver<Map<String, Object>>();
		dbManager.getDocument(PredixMobileConfiguration.defaultDatabaseName, appId,	
				new DBTaskCompleteMapCallback() {
			@Override
			public void onComplete(Boolean success, Map<String, Object> appDocument, DBTaskFailure taskFailure) {
				callback.taskComplete(success, appDocument, DBTaskFailure.toString(taskFailure));
			}
		});
				
		callback.waitForResult(10, TimeUnit.SECONDS);
		// A reported failure or a null document is thrown, and loadWebAppForAppId turns that into
		// DocumentRetrievalError.
		if (callback.isFailure() || callback.getResult() == null) {
			throw new Exception(callback.getErrorMessage());
		}
		else {
			return findWebAppName(callback.getResult(), webAppId);
		}		
	}

	private Map<String, Object> retrieveWebAppDocumentProperties(DBManager databaseManager, String webAppDocumentId) throws Exception {
		SynchronousTaskObserver<Map<String, Object>> callback = new SynchronousTaskObserver<Map<String, Object>>();
		databaseManager.getDocumentAttachments(PredixMobileConfiguration.defaultDatabaseName,
				webAppDocumentId, new DBTaskCompleteMapCallback() {
					@Override
					public void onComplete(Boolean success, Map<String, Object> appDocument, DBTaskFailure taskFailure) {
						callback.taskComplete(success, appDocument, DBTaskFailure.toString(taskFailure));
					}
				});
		
		callback.waitForResult(10, TimeUnit.SECONDS);
		// A null result is not treated as an error here. It is returned, and loadWebAppForAppId
		// reports it as DocumentRetrievalError.
		if (callback.isFailure()) {
			throw new Exception(callback.getErrorMessage());
		}
		else {
			return callback.getResult();
		}
	}

	// Loop through webapps in document until the web app id is matched and return the id
	private String findWebAppName(Map<String, Object> appDocument, String webAppNameOrId) {
		// Starts from the given value, so a name not found among the dependencies is returned
		// unchanged and used directly as the document id.
		String webAppId = webAppNameOrId;
		SafeMapValueExtractor extractor = new SafeMapValueExtractor(appDocument);
		Map dependencies = extractor.get(PredixMobileConfiguration.pmAppDocumentDependenciesKey, Map.class);
		
		if (dependencies != null) {
			SafeMapValueExtractor safeDependencies = new SafeMapValueExtractor(dependencies);
			Set webappNames = dependencies.keySet();
			for (Object webAppName : webappNames) {
				// Keys are matched with equals, so the match is exact. On a match the entry's id
				// replaces the name, e.g. an entry sample mapped to an id of doc-1 turns sample
				// into doc-1. An entry that is not a map returns null at once.
				if (webAppName.equals(webAppId)) {
					Map webAppMap = safeDependencies.get(webAppName, Map.class);
					if (webAppMap == null) {
						return null;
					}
					
					SafeMapValueExtractor webAppMapExtractor = new SafeMapValueExtractor(webAppMap);
					webAppId = webAppMapExtractor.get("id", String.class);
				}
			}		
		}
		
		return webAppId;
	}
}
