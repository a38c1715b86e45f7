package com.ge.predix.mobile.core;

import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import java.net.URI;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class URLStreamProtocolHandlerFactory implements URLStreamHandlerFactory {
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private final ServiceRouter serviceRouter;
    private final Authentication authenticationManager;


    URLStreamProtocolHandlerFactory(final ServiceRouter serviceRouter, final Authentication authenticationManager) {
        this.serviceRouter = serviceRouter;
        this.authenticationManager = authenticationManager;
    }

    /**
     * @param protocol -  a valid protocol scheme.
     * @return the handler, or
     *         null if there isn't a handler for this protocol
     */
    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {

        if (protocol == null) {
            return null;
        }

        final String targetProtocol = protocol.toLowerCase();

        if (HTTP.equals(targetProtocol)) {
            return new HTTPURLStreamHandler(this.serviceRouter);
        }

        if (HTTPS.equals(targetProtocol)) {
            return new HTTPSURLStreamHandler(this.serviceRouter);
        }

        if (PredixMobileConfiguration.authenticationScheme.equals(targetProtocol)) {
            return new AuthGrantStreamHandler(this.authenticationManager);
        }

        return null;
    }

    public boolean canHandleURL(final String url){
        if(url == null){
            return false;
        }

        try{
            URI uri = new URI(url);
            return PredixMobileConfiguration.API_HOST.equals(uri.getHost()) || (isAuthenticationURL(uri));
        }catch (Exception ignore){
            return false;
        }
    }

    public boolean isAuthenticationURL(final URI uri){
        return PredixMobileConfiguration.authenticationScheme.equals(uri.getScheme());
    }

    public boolean isAuthenticationURL(final String url){
        try{
            URI uri = new URI(url);
            return isAuthenticationURL(uri);
        }catch (Exception e){
            return false;
        }
    }

}
