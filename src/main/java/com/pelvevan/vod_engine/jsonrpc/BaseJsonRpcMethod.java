/*
 * Builds one JSON-RPC 2.0 request object: each subclass names the method, the constructor wraps
 * the params map and reads an optional serviceId, and JsonRpcRequest sets the request id later.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class BaseJsonRpcMethod {
    private final String TAG = BaseJsonRpcMethod.class.getSimpleName();

    private final String KEY_ID = "id";
    private final String KEY_METHOD = "method";
    private final String KEY_PARAMS = "params";
    private final String KEY_VERSION = "jsonrpc";
    private final String VERSION = "2.0";

    private final JSONObject params;
    private final int serviceId;
    /**
     * Zero until set; JsonRpcRequest numbers each batch from 1 before it calls getJsonRequest.
     */
    private int requestId;

    public BaseJsonRpcMethod(Map<String, Object> params) {
        this.params = new JSONObject(params);
        // A missing key gives -1; a present value must be an Integer or the cast throws
        // ClassCastException, and a null value throws NullPointerException on unboxing.
        this.serviceId = params.containsKey("serviceId") ? (int) params.get("serviceId") : -1;
    }

    protected abstract String getName();

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public JSONObject getJsonRequest() {
        Map<String, Object> tempMap = new TreeMap<>();
        tempMap.put(KEY_ID, requestId);
        tempMap.put(KEY_PARAMS, params);
        tempMap.put(KEY_VERSION, VERSION);
        tempMap.put(KEY_METHOD, getName());
        return new JSONObject(tempMap);
    }
}
