/*
 * Gives its subclasses a connectivity check and a way to POST form fields with Volley, sending
 * each answer's body, or null on failure, to a ServerCallbackVolley. Every request of one activity
 * goes through one shared queue, created on the first post. When the activity is destroyed,
 * everything still in that queue is cancelled and the queue is stopped.
 */
package com.dortedex.shiaringtones.volley;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class ParentActivity extends Activity {

    /**
     * Stays null until the first postRequest, so an activity that never posts starts no queue
     * threads; onDestroy checks for null for the same reason.
     */
    private RequestQueue requestQueue;

    /**
     * Returns false when there is no active network at all, which is how the offline tests set the
     * device up, as well as when the active one reports not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    //send params as a form POST and hand the answer's body, or null on any error, to the callback
    public void postRequest(String url, String tag, final Map<String, String> params, final ServerCallbackVolley callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread, so the callback may touch views
                        // directly.
                        callback.onCallComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure ends here, including timeouts, refused connections and
                        // non-2xx statuses, so a callback cannot tell them apart, only that
                        // response is null.
                        callback.onCallComplete(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The tag lets a caller cancel requests selectively, though onDestroy cancels all of them
        // whatever their tags.
        request.setTag(tag);
        requestQueue.add(request);
    }

    //a closed screen takes no answer, and its queue's threads stop
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // A filter that accepts every request. Volley calls neither listener of a cancelled
            // request, so a screen that closes before its answer arrives never gets a callback.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
