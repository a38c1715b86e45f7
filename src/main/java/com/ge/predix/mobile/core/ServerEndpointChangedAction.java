package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Action to be performed when the server endpoint of the
 * application changes at runtime.
 */
public class ServerEndpointChangedAction implements MobileManager.OnValueChangeAction {

	/**
	 * Directory to delete.
	 */
	private File directory;

	/**
	 * Constructor passing the directory to remove when the endpoint changes.
	 * @param directory Directory to remove
	 */
	public ServerEndpointChangedAction(File directory) {
		this.directory = directory;
	}

	@Override
	public void action() {
		try {
            // A null directory makes this a no-op; deleteDirectory also removes everything under
            // the directory.
            if (directory != null)
            {
            	FileUtils.deleteDirectory(directory);
            }
		} catch (IOException e) {
			PredixSDKLogger.error(this,
					"Error deleting directory: " + directory.toString(), e);
		}
	}

}
