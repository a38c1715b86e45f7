/*
 * Tests ServiceRouterImpl by registering three annotated service classes and sending it hand-built
 * sessions, then reading the status code and body each handler wrote to the session's response.
 * The nested services cover several route shapes: path variables, a trailing wildcard, a required
 * request parameter, routes inherited under another prefix, and a service flagged secure. JUnit 4
 * creates a new instance of the test class for each test method, so each test gets its own router.
 * Setting secure mode in one test therefore never reaches another.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.annotations.PathVariable;
import com.ge.predix.mobile.annotations.RequestMapping;
import com.ge.predix.mobile.annotations.RequestParam;
import com.ge.predix.mobile.enums.RequestMethod;
import com.ge.predix.mobile.network.ServiceSession;
import com.ge.predix.mobile.network.URLRequest;
import com.ge.predix.mobile.network.URLResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ServiceRouterImplTest {

    /**
     * Method mappings are joined to this class prefix, so "/{id}" answers "/items/7" and binds "7"
     * to id.
     */
    @RequestMapping("items")
    public static class ItemService {
        @RequestMapping(value = "/{id}", method = RequestMethod.GET)
        public void item(ServiceSession session, @PathVariable String id) {
            session.respondWithStatusCodeAndBody(200, "item " + id);
        }

        @RequestMapping(value = "/{id}/parts/{part}", method = RequestMethod.GET)
        public void part(ServiceSession session, @PathVariable String id, @PathVariable String part) {
            session.respondWithStatusCodeAndBody(200, "item " + id + " part " + part);
        }

        /**
         * The body echoes the whole request path, so a test can see that everything after
         * "/files/" matched, slashes included.
         */
        @RequestMapping(value = "/files/*", method = RequestMethod.GET)
        public void file(ServiceSession session) {
            session.respondWithStatusCodeAndBody(200, "file " + session.request().url().getPath());
        }

        @RequestMapping(value = "/echo", method = RequestMethod.POST)
        public void echo(ServiceSession session, @RequestParam("msg") String message) {
            session.respondWithStatusCodeAndBody(200, message);
        }
    }

    /**
     * Declares no handlers of its own and only changes the prefix; the test expects the four
     * inherited routes to answer under "/shop/items" as well.
     */
    @RequestMapping("shop/items")
    public static class ShopItemService extends ItemService {
    }

    /**
     * The only service flagged secure, and so the only one expected to answer once the router is
     * in secure mode.
     */
    @RequestMapping(value = "vault", isSecure = true)
    public static class SecureService {
        @RequestMapping(value = "/", method = RequestMethod.GET)
        public void open(ServiceSession session) {
            session.respondWithStatusCodeAndBody(200, "open");
        }
    }

    private final ServiceRouterImpl router = new ServiceRouterImpl();

    public ServiceRouterImplTest() {
        router.registerService(ItemService.class);
        router.registerService(SecureService.class);
        router.registerService(ShopItemService.class);
    }

    private URLResponse send(String method, String path, String body) throws Exception {
        ServiceSession session = new ServiceSession(new URLRequest("http://pmapi" + path, method, null, body),
                new URLResponse(), new BasePMAPIResponseHandler() {
                    public void requestComplete(URLResponse response) {}
                });
        router.processRequest(session);
        return session.response();
    }

    @Test
    public void pathVariablesAndWildcardsReachTheirMethods() throws Exception {
        assertEquals("item 7", send("GET", "/items/7", null).body());
        assertEquals("item 7 part wheel", send("GET", "/items/7/parts/wheel", null).body());
        assertEquals("file /items/files/a/b.txt", send("GET", "/items/files/a/b.txt", null).body());
        // An id containing "(" must still match the {id} route and come back unchanged.
        assertEquals("item a(b", send("GET", "/items/a(b", null).body());
        // A variable whose value equals the literal segment "parts" still binds to {part}.
        assertEquals("item 7 part parts", send("GET", "/items/7/parts/parts", null).body());
        assertEquals("item 7 part wheel", send("GET", "/shop/items/7/parts/wheel", null).body());
    }

    @Test
    public void unknownServiceIs404AndOtherMethodIs405() throws Exception {
        assertEquals(404, send("GET", "/nothing/7", null).statusCode());
        // The path matches an existing route but DELETE is not mapped for it, so the answer is 405
        // rather than 404.
        assertEquals(405, send("DELETE", "/items/7", null).statusCode());
    }

    @Test
    public void missingRequiredParameterIs400() throws Exception {
        // The JSON body lacks "msg", so the required parameter is missing. The next two calls show
        // it may come from a JSON body or from the query string.
        assertEquals(400, send("POST", "/items/echo", "{}").statusCode());
        assertEquals("hi", send("POST", "/items/echo", "{\"msg\":\"hi\"}").body());
        assertEquals("hi", send("POST", "/items/echo?msg=hi", null).body());
    }

    @Test
    public void secureModeAllowsOnlySecureServices() throws Exception {
        // With secure mode on, a request to the service without isSecure gets 403, while "/vault"
        // still reaches the vault's "/" route.
        router.setSecureMode(true);
        assertEquals(403, send("GET", "/items/7", null).statusCode());
        assertEquals("open", send("GET", "/vault", null).body());
    }
}
