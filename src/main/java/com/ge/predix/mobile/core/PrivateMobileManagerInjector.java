package com.ge.predix.mobile.core;

import dagger.ObjectGraph;

/**
 *
 * @exclude
 */
class PrivateMobileManagerInjector implements Injector {

    @Override
    public void inject( Object targetObject, ViewInterface externalViewInterface) {

        // Every call builds its own module and object graph; nothing is reused between targets
        // through this injector.
        MobileManagerModule mobileManagerModule = new MobileManagerModule();
        ObjectGraph objectGraph = ObjectGraph.create( mobileManagerModule );

        // Make sure that the module and graph are linked to each other
        mobileManagerModule.setGraph( objectGraph );
        // The graph and view interface are set before inject so provisions made during injection
        // can use them.
        mobileManagerModule.setViewInterface( externalViewInterface );

        objectGraph.inject(targetObject);
    }
}
