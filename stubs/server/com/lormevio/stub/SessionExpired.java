// Stand-in for the backend's "session invalid" answer (code 9001), thrown by Call.requireUser().
package com.lormevio.stub;

/**
 * Thrown when a request carries no valid appId/accessToken; the server answers code 9001.
 */
public final class SessionExpired extends RuntimeException {
    public SessionExpired() {
        super("session expired");
    }
}
