/*
 * A Dagger 1 module that provides its own annotation, an object graph and a DBServiceHelper, and
 * lists the classes whose fields it may inject. The graph field is shared state: it starts null,
 * and getGraph returns it only after setObjectGraph has stored it. complete=false lets the
 * ServiceRouter parameter be bound elsewhere.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;
import com.ge.predix.mobile.services.OrientationDetectionService;
import com.ge.predix.mobile.services.ProximitySensorService;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

@Module(library = true                                                  ,
        injects = { DaggerServiceProvider.class                         ,
                    OpenURLService.class                                ,
                    BootService.class                                   ,
                    DBServiceHelperImpl.class                           ,
                    UserSettingsService.class                           ,
                    SecureStorage.class                                 ,
                    TouchIDService.class                                ,
                    ProximitySensorService.class                        ,
                    OrientationDetectionService.class                   },
                      complete=false)
public class ServicesModule {

    private ObjectGraph graph;

    @Provides
    public Module getDaggerModule(){
        // Reads the annotation from the runtime class, so callers receive this module's settings,
        // including the injects list, as data.
        return  this.getClass().getAnnotation(Module.class);
    }

    @Provides
    public ObjectGraph getGraph() {
        return graph;
    }

    public void setObjectGraph(ObjectGraph graph) {
        this.graph = graph;
    }

    @Provides
    public DBServiceHelper providesDBServicesHelper(ServiceRouter serviceRouter) {
        // No scope is declared, so each request builds a fresh helper. The router is assigned
        // straight to the field rather than through injection.
        DBServiceHelperImpl helper = new DBServiceHelperImpl();
        helper.router = serviceRouter;
        return helper;
    }
}
