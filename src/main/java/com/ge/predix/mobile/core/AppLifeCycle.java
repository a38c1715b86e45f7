/*
 * Declares lifecycle callbacks, start through destroy, plus untyped configuration-change
 * notification.
 */
package com.ge.predix.mobile.core;

interface AppLifeCycle {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onConfigurationChanged(Object newConfig);
}
