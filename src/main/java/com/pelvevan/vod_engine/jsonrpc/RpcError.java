package com.pelvevan.vod_engine.jsonrpc;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * The JSON-RPC error object, read by gson from a response or made for a local failure.
 */
public class RpcError {
    private int code;
    private String message;
    private JsonElement data;

    public RpcError(int code, String data, String message) {
        this.code = code;
        this.data = new JsonPrimitive(data);
        this.message = message;
    }

    @Override
    public String toString() {
        return "code: " + code + " message: " + message + " data: " + data;
    }
}
