/*
 * Declares one call that takes a JavaScript string to evaluate.
 */
package com.ge.predix.mobile.core;

interface JavaScriptBridge {
	public void evaluateJavaScript(String script);
}
