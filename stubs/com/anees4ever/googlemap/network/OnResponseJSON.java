/*
 * Stand-in for the JSON callback of the com.anees4ever.googlemap library, which no reachable
 * registry serves.
 */
package com.anees4ever.googlemap.network;

import org.json.JSONObject;

public interface OnResponseJSON {
    /** success is false, and json null, on a network error, a non-2xx status or a body that is not JSON. */
    void onResponse(boolean success, JSONObject json);
}
