/*
 * A Volley request that sends a fixed map of parameters, which Volley form-encodes as the body for
 * POST and PUT, and parses the reply body into a JSONObject. Success goes to listener, and failure
 * to the error listener.
 */
package com.lorrorix.management.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>{@link JsonObjectEncoding}</h1>
 * A request that posts its params form-encoded and reads the answer as a JSON object
 */
public class JsonObjectEncoding extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectEncoding(int method, String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response headers, so Volley caches as the server
            // directs.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset or a body that is not a JSON object becomes a ParseError, which
            // reaches the error listener and not listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
