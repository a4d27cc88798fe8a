// Stand-in for the Facebook SDK's GraphResponse: the data at a Graph path, or the error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject m_json;
    private final FacebookException m_error;

    GraphResponse(JSONObject json, FacebookException error) {
        m_json = json;
        m_error = error;
    }

    public JSONObject getJSONObject() {
        return m_json;
    }

    public FacebookException getError() {
        return m_error;
    }
}
