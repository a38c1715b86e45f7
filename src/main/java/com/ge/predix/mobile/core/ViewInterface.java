/*
 * Contract through which the core reaches the host view: its platform context, default preference
 * values, authentication handler and window view.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.platform.WindowView;

import java.util.Map;

public interface ViewInterface {
	public PlatformContext getContext();
	public Map<String, Object> getDefaultPreferences();
	public AuthHandler getAuthHandler();
	public WindowView getWindowView();
}
