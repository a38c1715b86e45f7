/*
 * Maps REST-style request URLs to methods of registered service classes and calls them through
 * reflection. Classes are stored under their normalized class-level RequestMapping path. A request
 * path is matched by its shortest registered prefix, and the rest of the path is then compared
 * with each public method's RequestMapping template, which may hold {var} segments, {*} or a
 * trailing *. The chosen method gets its arguments from path variables, the request body, headers
 * or query, plus the ServiceSession itself, and runs on an instance obtained from the
 * ServiceFactory. Every ServiceRequestException raised on the way becomes the session's response
 * status and body.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestCompleteOnReturn;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.ParamLocation;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.exceptions.BadRequestException;
import com.ge.predix.mobile.exceptions.ForbiddenException;
import com.ge.predix.mobile.exceptions.InternalServerErrorException;
import com.ge.predix.mobile.exceptions.MethodNotAllowedException;
import com.ge.predix.mobile.exceptions.NotFoundException;
import com.ge.predix.mobile.exceptions.ServiceRequestException;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLQueryParser;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.serviceFoundation.ServiceRouter;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes incoming requests to registered service classes based on the REST endpoint URLs.
 */

@Singleton
class ServiceRouterImpl implements ServiceRouter {

    /**
     * When true, extractMethodDescriptorFromRequest rejects any service whose class mapping has
     * isSecure false; it stays false until setSecureMode is called.
     */
    private boolean secureModeFlag;

    /**
     * Keys are class mappings after formatServiceURI, e.g. "/svc/" is stored as "svc"; the
     * case-insensitive order makes "SVC" and "svc" hit the same entry, and a second class with an
     * equal key replaces the first.
     */
    private Map<String, Class>  registeredServiceMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Package-private so the injection adapter can assign it; injection replaces this default
     * instance, so providers added through addServiceProvider before injection stay with the
     * replaced one.
     */
    @Inject
    ServiceFactory serviceFactory = new ServiceFactory();
    
    /**
     * Register a new service with the router. The class must carry a RequestMapping annotation.
     *
     * The class object of the registered service provides meta information to introspect for routing support.
     *
     * @param restController Service class designed to satisfy one or more protocols
     */
    @Override
    public void registerService(Class restController) {
        // Classes without a class-level RequestMapping are ignored without error and never count
        // in serviceCount.
        if (restController.isAnnotationPresent(RequestMapping.class)) {
            RequestMapping requestMapping = (RequestMapping) restController.getAnnotation(RequestMapping.class);
            if (requestMapping != null) {
                String uri = formatServiceURI(requestMapping.value());
                registeredServiceMap.put(uri, restController);
            }
        }
    }

    /**
     * Unregister the specified service.  Once unregistered, PM-API calls will no longer reach the service code.
     * @param restController RestController/Protocol implemented by the service
     */
    @Override
    public void unregisterService(Class restController) {
        if (restController.isAnnotationPresent(RequestMapping.class)) {
            RequestMapping requestMapping = (RequestMapping) restController.getAnnotation(RequestMapping.class);
            if (requestMapping != null) {
                String uri = formatServiceURI(requestMapping.value());
                // Removal is by key, so this removes whichever class is registered under this
                // class's mapping, compared case-insensitively.
                registeredServiceMap.remove(uri);
            }
        }
    }

    /**
     * Unregister all registered services.  Once called, PM-API calls will no longer reach any service methods.
     */
    @Override
    public void unregisterAllServices() {
        registeredServiceMap.clear();
    }

    /**
     * Allows a caller to check if a service is registered with the class provided
     * registered with the router.
     * return true if the serviceClass is registered false otherwise
     */
    @Override
    public boolean serviceIsRegistered(Class restController) {
        // Searches values rather than keys, so the answer is by class whatever mapping it was
        // stored under, at the cost of a linear scan.
        return registeredServiceMap.containsValue(restController);
    }


    /**
     * Allows a caller to determine how many services are currently registered with the router.
     * @return Number of registered services in the router.
     */
    @Override
    public int serviceCount() {
        return registeredServiceMap.size();
    }


    /**
     * Process incoming request using the routing mechanisms implemented in this router.
     * @param serviceSession service session to be used for the request
     */
    @Override
    public void processRequest(ServiceSession serviceSession) {
        try {
            // Only ServiceRequestException subtypes are turned into a response here; other
            // exception types are not caught.
            processPMAPIRequest(serviceSession);
        } catch (ServiceRequestException serviceException) {

            ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
            serviceException.printStackTrace(new PrintWriter(stackTrace, true));
            PredixSDKLogger.debug(this, stackTrace.toString());

            // The status code comes from the exception subtype, such as NotFoundException for an
            // unmatched path, and the body is its localized message.
            serviceSession.respondWithStatusCodeAndBody(
                    serviceException.statusCode(),
                    serviceException.getLocalizedMessage());
        }
    }

    @Override
	public boolean isInSecureMode() {
		return secureModeFlag;
	}

    @Override
	public void addServiceProvider(ServiceProvider serviceProvider) {
		serviceFactory.addServiceProvider(serviceProvider);
	}

    @Override
    public void setSecureMode(boolean secureMode) {
        this.secureModeFlag = secureMode;
    }

    void processPMAPIRequest(ServiceSession serviceSession) throws ServiceRequestException {
        // Checked before anything else because every later step reads the session's request.
        if(serviceSession == null) {
            PredixSDKLogger.error(this,"ServiceSession given as null, ServiceSession can never be null!");
            throw new BadRequestException();
        }
        URLRequest request = serviceSession.request();
        // A null request only skips this log; extraction below turns it into BadRequestException.
        if(request != null) {
            PredixSDKLogger.trace(this,"Processing request for url: " + request.url() + ", method: " + request.method());
        }
        // Extract the service and selector from url
        MethodDescriptor methodDescriptor = extractMethodDescriptorFromRequest(request);
        PredixSDKLogger.trace(this,"found methodDescriptor: " + methodDescriptor);

        // Null means no registered class matched any prefix of the path; a matched class with no
        // fitting method throws from inside the lookup instead.
        if (methodDescriptor == null) {
            throw new NotFoundException();
        }

        try {
            invokeMethod(methodDescriptor, serviceSession);
        } catch (InvocationTargetException e) {
           
              // Method.invoke wraps whatever the service throws; a ServiceRequestException from
              // the service is unwrapped so its own status code reaches the caller instead of a
              // generic server error.
              Throwable targetException = e.getTargetException();
              if (targetException  instanceof ServiceRequestException) {
                  throw (ServiceRequestException) targetException;
              }
              // getTargetException can be null, in which case the wrapper's own stack trace is
              // logged and copied.
              Throwable exception = targetException == null ? e : targetException;
              PredixSDKLogger.error(getClass().getName(), "got an exception try to invoke service.  Exception is: " + e.getLocalizedMessage() +
                   " stack trace: " + Arrays.asList(exception.getStackTrace()));

            
            // The new exception takes the service's stack trace so the debug log in processRequest
            // shows where the service failed.
            InternalServerErrorException internalServerErrorException = new InternalServerErrorException(targetException);
            internalServerErrorException.setStackTrace(exception.getStackTrace());
            throw internalServerErrorException;
        } catch (ServiceRequestException e) {
            // This catch must stay ahead of the generic one, otherwise ServiceRequestExceptions
            // from argument binding, such as a missing required parameter, would be rewrapped as
            // internal server errors.
            throw e;
        } catch (Exception e) {
            // Covers reflection failures such as IllegalAccessException, or
            // IllegalArgumentException when the built argument list does not fit the method's
            // parameters.
            InternalServerErrorException internalServerErrorException = new InternalServerErrorException(e);
            internalServerErrorException.setStackTrace(e.getStackTrace());
            throw internalServerErrorException;

        } finally {
            // Runs on success and failure alike, but only after the lookup above succeeded, since
            // that step lies outside the try.
            String responseStatusCode = serviceSession.response() != null ? " service response code:" + serviceSession.response().statusCode() : null;
            PredixSDKLogger.trace(this,"finished processing request for url: " + request.url() + ", method: " + request.method() + responseStatusCode);
        }
    }

    private MethodDescriptor extractMethodDescriptorFromRequest(URLRequest request) throws BadRequestException, MethodNotAllowedException, NotFoundException, ForbiddenException {
        // All three are needed: the path and method drive the service lookup and the verb filter.
        if(request == null || request.url() == null || request.method() == null) {
            throw new BadRequestException();
        }

        // The path is normalized like registered keys, so "/a/b/" splits into ["a", "b"]; the
        // leading components that form a registered mapping name the service in later lookups.
        String path = formatServiceURI(request.url().getPath());
        // split drops trailing empty strings but keeps a leading one, so a path of "/" gives [""]
        // and only a service registered with an empty mapping can match it.
        List<String>pathComponents = Arrays.asList(path.split("/"));

        Class serviceProtocolClass = findServiceProtocolClass(pathComponents);
        if(serviceProtocolClass != null){
        RequestMapping requestMapping = (RequestMapping)serviceProtocolClass.getAnnotation(RequestMapping.class);
        // Only annotated classes are registered, so requestMapping is non-null here.
        if(secureModeFlag && !requestMapping.isSecure()){
        	PredixSDKLogger.error(this, "Requested service not allowed in secure mode!");
        	throw new ForbiddenException("Requested service not allowed in secure mode!");
        }
        }else{
            	return null;
            }

        return findMethodForServiceRequest(serviceProtocolClass, pathComponents, request.method());
    }

    private MethodDescriptor findMethodForServiceRequest(Class serviceProtocolClass, List<String> pathComponents, RequestMethod requestMethod) throws NotFoundException, MethodNotAllowedException {
        // The name is the path after the class mapping, e.g. "svc/items/7" gives "items/7" for "svc".
        String serviceMethodName = getServiceMappingName(pathComponents, serviceProtocolClass);

        // getMethods returns public methods only, inherited ones included, in no guaranteed order;
        // only public handlers can be routed, and ties between equal templates depend on that
        // order.
        Method[] methods = serviceProtocolClass.getMethods();
        MethodDescriptor closestMatch = findBestPotentialMatch(serviceProtocolClass, pathComponents, requestMethod, serviceMethodName, methods);
        if(closestMatch != null){
            return closestMatch;
        }
        throw new NotFoundException();
    }

    private MethodDescriptor findBestPotentialMatch(Class serviceProtocolClass, List<String> pathComponents, RequestMethod requestMethod, String serviceMethodName, Method[] methods) throws MethodNotAllowedException {
        MethodDescriptor closestMatch = null;
        // Starting at -1 lets the first resolving template with an allowed verb win even with zero
        // matching components.
        int bestMatch = -1;
        // Set when a template fits the path but its verbs exclude the request method and nothing
        // is chosen yet; a later chosen template clears it, so MethodNotAllowedException means no
        // fitting template allowed the verb.
        boolean foundServiceButCouldNotMatchMethod = false;

        for (Method method : methods) {
            RequestMapping annotation = method.getAnnotation(RequestMapping.class);
            if(annotation != null){
                String formatServiceURI = formatServiceURI(annotation.value());
                List<RequestMethod> annotationMethods = Arrays.asList(annotation.method());

                List<String> serviceURIComponents = Arrays.asList(formatServiceURI.split("/"));
                // A rough specificity score counted against the full path, class component
                // included.
                int matchingComponents = getTotalMatchingComponents(pathComponents, serviceURIComponents);

                // A fresh descriptor per method, so path values collected for a rejected template
                // never reach the chosen one.
                ServiceDescriptor serviceDescriptor = processMapping(serviceMethodName, formatServiceURI, serviceProtocolClass);
                // The resolved URI equals the template only if every literal part matched and each
                // variable or wildcard was absorbed; this comparison is case-sensitive, unlike the
                // class lookup.
                if(formatServiceURI.equals(serviceDescriptor.serviceURI) && matchingComponents >= bestMatch){
                    String closestServiceURI = closestMatch == null ? "" : closestMatch.serviceDescriptor.serviceURI;
                    boolean matchHasMoreWeight = newMatchHasMoreWeight(formatServiceURI, closestServiceURI);

                    if(matchingComponents > bestMatch || matchHasMoreWeight){
                        if (annotationMethods.contains(requestMethod)) {
                            closestMatch = new MethodDescriptor(method, serviceDescriptor);
                            bestMatch = matchingComponents;
                            foundServiceButCouldNotMatchMethod = false;

                            // An empty template resolved from an empty remainder, where the
                            // request named only the class mapping, is an exact match, so the scan
                            // stops.
                            if(formatServiceURI.length() == 0 && serviceDescriptor.serviceURI.length() == 0){
                                break;
                            }
                        } else {
                            if (closestMatch == null) {
                                foundServiceButCouldNotMatchMethod = true;
                            }
                        }
                    }

                }

            }
        }
        if(foundServiceButCouldNotMatchMethod){
            throw new MethodNotAllowedException();
        }
        return closestMatch;
    }

    private boolean newMatchHasMoreWeight(String serviceURI, String closestServiceURI) {
        // False only when the new template ends in "*" and the current best ends in "}"; with no
        // best yet closestServiceURI is "" and the result is true.
        return !serviceURI.endsWith("*") || (serviceURI.endsWith("*") && !closestServiceURI.endsWith("}"));
    }

    /**
     * Counts template components found in the path exactly one position later, an offset that fits
     * a one-component class mapping; indexOf uses the first occurrence and exact case. Example:
     * path [svc, items, 7] and template [items, {id}] give 1, since "items" sits at index 1 and
     * "{id}" is absent.
     */
    private int getTotalMatchingComponents(List<String> pathComponents, List<String> serviceURIComponents) {
        int match = 0;
        for(int i = 0; i < serviceURIComponents.size(); i++){
            String serviceURIComponent = serviceURIComponents.get(i);
            if(pathComponents.indexOf(serviceURIComponent) == i + 1){
                match++;
            }
        }
        return match;
    }

    /*
        called recursively for each section of {var} within the path using the service uri as the template to extract variables.
        Each section of variable is evaluated to see if it needs further processing within the path variables to get extracted
        The result is a ServiceDescriptor representing a method served in the service and path variables extracted
    */
    private ServiceDescriptor processURI(ServiceDescriptor serviceDescriptor, String formatServiceURI, int offset) {

        // offset is where the template resumes after earlier variables; the descriptor's
        // serviceURI already carries the template text up to there.
        String remainingURIString = formatServiceURI.substring(offset, formatServiceURI.length());

        // Variables are handled first; a "*" after a variable is dealt with inside
        // extractDescriptorWithPathVariable.
        if(remainingURIString.contains("{")){
            ServiceDescriptor descriptorWithPathVariable = extractDescriptorWithPathVariable(serviceDescriptor, formatServiceURI, offset);
            if(descriptorWithPathVariable != null){
                return descriptorWithPathVariable;
            }
        } else if(remainingURIString.endsWith("*")){
            // Either way the descriptor is returned; a failed prefix check leaves serviceURI
            // unequal to the template, which makes the caller reject it.
            if (extractWildCardDescriptor(serviceDescriptor, formatServiceURI)){
                return serviceDescriptor;
            }
        }

        // With no "{" or trailing "*" the template is literal, and the caller's equality check
        // alone decides the match.
        return serviceDescriptor;
    }

    private boolean extractWildCardDescriptor(ServiceDescriptor serviceDescriptor, String formatServiceURI) {
        int indexOf = formatServiceURI.indexOf("*");
        if(indexOf > -1 ){
            String frontURI = formatServiceURI.substring(0, indexOf);
            if(serviceDescriptor.serviceURI.startsWith(frontURI)){
                serviceDescriptor.serviceURI = formatServiceURI;
                return true;
            }
        }
        return false;
    }

    private ServiceDescriptor extractDescriptorWithPathVariable(ServiceDescriptor serviceDescriptor, String formatServiceURI, int offset) {
        // Searching from offset skips variables already substituted in earlier calls.
        int indexOf = formatServiceURI.indexOf("{", offset);
        String frontString = formatServiceURI.substring(0, indexOf);
        // The request URI must share the template's text up to the "{"; earlier variables were
        // already replaced by their template text, so this holds across calls.
        if(serviceDescriptor.serviceURI.startsWith(frontString)){

            // The variable runs to the next "/" or to the end, e.g. "{id}" in "items/{id}".
            int endIndex = formatServiceURI.indexOf("/", indexOf);
            if(endIndex == -1){
                endIndex = formatServiceURI.length();
            }
            String pathVariable = formatServiceURI.substring(indexOf, endIndex);

            // The value starts at the same index because everything before it is identical, and
            // ends at the request's own next "/". Trace: template "items/{id}", request "items/7":
            // index 6, value "7", rebuilt URI "items/{id}".
            int indexOfSlash = serviceDescriptor.serviceURI.indexOf("/", indexOf);
            if(indexOfSlash == -1){
                indexOfSlash  = serviceDescriptor.serviceURI.length();
            }
            String remainingURIString = formatServiceURI.substring(endIndex, formatServiceURI.length());
            String pathVariableValue = serviceDescriptor.serviceURI.substring(indexOf, indexOfSlash);

            // The value is replaced at its own position, taken as plain text.
            String serviceURI = serviceDescriptor.serviceURI.substring(0, indexOf) + pathVariable
                    + serviceDescriptor.serviceURI.substring(indexOfSlash);
            // Values are appended in template order, which later maps them to PathVariable
            // parameters by position.
            if(formatServiceURI.equals(serviceURI)){
                serviceDescriptor.pathValues.add(pathVariableValue);
                serviceDescriptor.serviceURI = serviceURI;
                return serviceDescriptor;
            } else if(remainingURIString.contains("{")){
                serviceDescriptor.pathValues.add(pathVariableValue);
                serviceDescriptor.serviceURI = serviceURI;
                return processURI(serviceDescriptor, formatServiceURI, endIndex);

            } else if (remainingURIString.endsWith("*")){
                // A trailing "*" after the variable accepts the rest of the request without
                // checking it.
                serviceDescriptor.pathValues.add(pathVariableValue);
                serviceDescriptor.serviceURI = formatServiceURI;
                return serviceDescriptor;
            } else if("{*}".equals(pathVariable)){
                // "{*}" takes everything from its position to the end, slashes included:
                // "files/{*}" with "files/a/b" yields "a/b".
                String remainingPathVariables = serviceDescriptor.serviceURI.substring(indexOf);
                serviceDescriptor.pathValues.add(remainingPathVariables);
                serviceDescriptor.serviceURI = formatServiceURI;
                return serviceDescriptor;
            }
        }
        // Null makes processURI return the descriptor as it stands, which then fails the caller's
        // equality check.
        return null;
    }

    private ServiceDescriptor processMapping(String serviceMethodName, String formatServiceURI, Class serviceClass) {
        // serviceURI starts as the request's method name and is rewritten toward the template as
        // it resolves.
        ServiceDescriptor serviceDescriptor = new ServiceDescriptor(serviceMethodName, serviceClass);

        return processURI(serviceDescriptor, formatServiceURI, 0);
    }

    private void invokeMethod(MethodDescriptor methodDescriptor, ServiceSession serviceSession) throws InvocationTargetException, IllegalAccessException, ServiceRequestException {
        Method method = methodDescriptor.method;
        List<String> pathValues = methodDescriptor.serviceDescriptor.pathValues;
        Class[] parameterTypes = method.getParameterTypes();
        List<Object> arguments = new ArrayList<>(parameterTypes.length);

		URLRequest request = serviceSession.request();
		if(request == null){
			throw new InternalServerErrorException();
		}
        // Annotated parameters are added in parameter order; the session is then inserted at its
        // own index, which fits only when every parameter before it was filled by an annotation.
        addAnnotationParametersToCallList(method, arguments, pathValues, request);
        addPMAPIToMethodParametersIfNeeded(serviceSession, parameterTypes, arguments);

        // Call handler method
        Object service = serviceFactory.createServiceForClass(methodDescriptor.serviceDescriptor.serviceClass);
        PredixSDKLogger.trace(this,"Loaded Service: " + service);
        PredixSDKLogger.trace(this,"Invoking Service: " + service + " with arguments: " + Arrays.asList(arguments.toArray()));
        // Exceptions from the service arrive wrapped in InvocationTargetException and skip the
        // completion step below.
        method.invoke(service, arguments.toArray());
        PredixSDKLogger.trace(this,"Returned from service: " + service + " invocation");
        // Automatic completion happens only after a normal return of an annotated method.
        if(method.getAnnotation(RequestCompleteOnReturn.class) != null){
            serviceSession.completeSession();
            PredixSDKLogger.trace(this,"Set session complete");
        }
    }

    private void addPMAPIToMethodParametersIfNeeded(ServiceSession serviceSession, Class[] parameterTypes, List<Object> arguments) {
        for (int i = 0; i < parameterTypes.length; i++) {
            Class param = parameterTypes[i];
            if (param == ServiceSession.class) {
                // Only the first ServiceSession parameter receives the session.
                arguments.add(i, serviceSession);
                break;
            }
        }
    }

    private void addAnnotationParametersToCallList(Method method, List<Object> arguments, List<String> pathValues, URLRequest request) throws BadRequestException {
        Annotation[][] allMethodAnnotations = method.getParameterAnnotations();
        for(Annotation[] parameterAnnotations : allMethodAnnotations){
            if(parameterAnnotations.length > 0){
                // Only the first annotation of each parameter is inspected, so a RequestParam or
                // PathVariable placed after another annotation is ignored.
                Annotation parameterAnnotation = parameterAnnotations[0];
                if(parameterAnnotation instanceof RequestParam){
                    RequestParam requestParam  = (RequestParam) parameterAnnotation;
                    Object argument= extractParameterValueFromRequest(requestParam ,request);
                    // An absent optional parameter is passed as null, keeping argument positions
                    // aligned.
                    if(argument == null && requestParam.required()){
                        throw new BadRequestException();
                    } else {
                        PredixSDKLogger.trace(this, "adding request param: " + argument + " to request: " + request);
                        arguments.add(argument);
                    }
                }else if(parameterAnnotation instanceof PathVariable){
                    // The n-th PathVariable parameter gets the n-th template variable; once values
                    // run out nothing is added for the parameter.
                    if(pathValues.size() > 0){
                        String pathVariable = extractPathVariable(pathValues, request);
                        PredixSDKLogger.trace(this, "adding path variable: " + pathVariable + " to request: " + request);
                        arguments.add(pathVariable);
                    }
                }
            }
        }
    }

    private String extractPathVariable(List<String> pathValues, URLRequest request) {
        // Removing from the descriptor's list advances each call to the next value.
        String pathVariable = pathValues.remove(0);
        URL url = request.url();
        // Only multi-segment values, as produced by "{*}", get the query string appended, e.g.
        // "a/b" with query "v=1" becomes "a/b?v=1".
        if(pathVariable != null && pathVariable.contains("/") && url != null){
            String query = url.getQuery();
            if(query != null && query.length() > 0){
                pathVariable = pathVariable + "?" + url.getQuery();
            }
        }
        return pathVariable;
    }

    private Object extractParameterValueFromRequest(RequestParam requestParam, URLRequest request) {
        String parameterKey = requestParam.value();
        List<ParamLocation> paramLocations = Arrays.asList(requestParam.location());
        // Locations are tried in the fixed order body, header, query, whatever order the
        // annotation lists; the first non-null value wins.
        Object argument = extractRequestParameterFromBody(parameterKey,request, paramLocations);
        if(argument != null){
            return argument;
        }
        argument = extractRequestParameterFromHeaders(parameterKey, request, paramLocations);
        if(argument != null){
            return argument;
        }
        return extractRequestParameterFromQuery(parameterKey, request, paramLocations);
    }

    private Object extractRequestParameterFromBody(String parameterKey, URLRequest request, List<ParamLocation> requestParameterLocations) {
        if(!requestParameterLocations.contains(ParamLocation.BODY)){
            return null;
        }
        try{
            JSONObject body = request.bodyAsJsonObject();
            // JSONObject.get throws JSONException for a missing key, which becomes null so the
            // header and query lookups still run.
            return body.get(parameterKey);
        }catch (JSONException ignore){
            return null;
        }
    }

    private Object extractRequestParameterFromHeaders(String parameterKey, URLRequest request, List<ParamLocation> requestParameterLocations) {
        if(!requestParameterLocations.contains(ParamLocation.HEADER)){
            return null;
        }
        List<String> headerValues = request.headerValue(parameterKey);
        if (headerValues != null){
            StringBuilder stringBuilder = new StringBuilder();
            // Multiple values are joined with commas, e.g. ["a", "b"] gives "a,b"; an empty list
            // gives "", which counts as present.
            for (int i =0; i < headerValues.size(); i++){
                if (i!=0){
                    stringBuilder.append(",");
                }
                stringBuilder.append(headerValues.get(i));
            }
            return stringBuilder.toString();
        } else {
            // headerValues is null here, so this returns null.
            return headerValues;
        }
    }

    private Object extractRequestParameterFromQuery(String parameterKey, URLRequest request, List<ParamLocation> requestParameterLocations) {
        if(!requestParameterLocations.contains(ParamLocation.QUERY)){
            return null;
        }
        URLQueryParser queryParams = new URLQueryParser(request.url());
        // The last lookup; its result, null or not, is final.
        return queryParams.getValueForParameter(parameterKey);
    }

    private String getServiceMappingName(List<String> pathComponents, Class serviceProtocolClass) {
        // The name is what follows the components of the class mapping, one or more.
        RequestMapping classRequestMapping = (RequestMapping) serviceProtocolClass.getAnnotation(RequestMapping.class);
        String classServiceName = classRequestMapping == null ? "" : formatServiceURI(classRequestMapping.value());
        StringBuilder builder = new StringBuilder();

        // As many leading path components are skipped as the class mapping has: mapping "api/svc"
        // with path [api, svc, items] gives "items"; an empty mapping still splits into one
        // component.
        List<String> subComponents = pathComponents.subList(classServiceName.split("/").length, pathComponents.size());
        for(String component : subComponents){
            builder.append(component).append("/");
        }

        // Drops the "/" added after the last component; with no components left the name is "".
        int endIndex = builder.length() > 0 ? builder.length() - 1 : 0;
        return builder.substring(0, endIndex);
    }

    private Class findServiceProtocolClass(List<String> pathComponents) {

        // Tries "a", then "a/b", then "a/b/c", so the shortest registered prefix wins when several
        // mappings fit the path.
        Iterator<String> it = pathComponents.iterator();
        String searchPath = "";
        Class serviceProtocolClass = null;
        while (it.hasNext()) {
            String subPath = it.next();
            searchPath += subPath;
            serviceProtocolClass = registeredServiceMap.get(searchPath);
            if (serviceProtocolClass != null) {
                break;
            }
            searchPath += "/";
        }

        return serviceProtocolClass;
    }

    private String formatServiceURI(String uri) {
        // Removes at most one leading and one trailing slash: "/svc/" becomes "svc" and "/"
        // becomes "".
        if(uri.startsWith("/")){
            uri = uri.substring(1);
        }
        return stripTrailingSlash(uri);
    }

    private String stripTrailingSlash(String string) {
        if (!string.endsWith("/")) return string;
        // The trim applies only when a slash was removed.
        return string.substring(0, string.length()-1).trim();
    }

    /**
     * Mutable per-template state: serviceURI moves from the request's method name toward the
     * template while pathValues gathers variable values in template order.
     */
    private class ServiceDescriptor {
        String serviceURI;
        Class serviceClass;
        List<String> pathValues = new ArrayList<>();

        ServiceDescriptor(String serviceMethodName, Class serviceClass) {
            this.serviceURI = serviceMethodName;
            this.serviceClass = serviceClass;
        }
    }

    /**
     * Pairs the chosen handler with its resolved descriptor, whose pathValues invokeMethod
     * consumes.
     */
    private class MethodDescriptor{
        public Method method;
        ServiceDescriptor serviceDescriptor;

        MethodDescriptor(Method method, ServiceDescriptor serviceDescriptor) {
            this.method = method;
            this.serviceDescriptor = serviceDescriptor;
        }
    }
}
