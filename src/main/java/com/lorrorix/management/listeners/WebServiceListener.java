/*
 * Callback pair through which request and download results reach callers.
 */
package com.lorrorix.management.listeners;

import com.android.volley.VolleyError;

public interface WebServiceListener {
    void onServiceError(VolleyError error);
    void onServiceResponse(String data);
}
