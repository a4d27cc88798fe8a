// Stand-in for the Facebook SDK's GraphRequest: the Graph API is an in-process map of path to data
// that only a test's or run's own call fills; a path without data answers an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, JSONObject> s_graph = new HashMap<>();

    private final AccessToken m_token;
    private final String m_path;
    private final Bundle m_parameters;
    private final HttpMethod m_method;
    private final Callback m_callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        m_token = accessToken;
        m_path = graphPath;
        m_parameters = parameters;
        m_method = httpMethod;
        m_callback = callback;
    }

    /** What the Graph API answers at that path from now on (null: nothing). */
    public static synchronized void putGraphData(String graphPath, JSONObject data) {
        s_graph.put(graphPath, data);
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        Log.i("GraphRequest", m_method + " " + m_path + " " + m_parameters);
        JSONObject data;
        synchronized (GraphRequest.class) {
            data = s_graph.get(m_path);
        }
        final GraphResponse response = m_token == null ? new GraphResponse(null, new FacebookException("no access token"))
                : data == null ? new GraphResponse(null, new FacebookException("nothing at " + m_path))
                : new GraphResponse(data, null);
        new Handler(Looper.getMainLooper()).post(() -> m_callback.onCompleted(response));
    }
}
