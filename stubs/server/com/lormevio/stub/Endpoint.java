// Stand-in for one server-side handler of the app's backend (see StubServer).
package com.lormevio.stub;

/**
 * One route of the stub server.
 * Return a JsonObject (sent as JSON), a byte[] (sent as image/png) or a String (sent as is).
 */
public interface Endpoint {
    Object handle(Call call) throws Exception;
}
