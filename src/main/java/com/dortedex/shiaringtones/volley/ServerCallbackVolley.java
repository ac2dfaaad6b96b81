package com.dortedex.shiaringtones.volley;

/**
 * A request cancelled in onDestroy never calls this either way.
 */
public interface ServerCallbackVolley {
    // response is the body of the server's answer, or null when the request failed
    void onCallComplete(String response);
}
