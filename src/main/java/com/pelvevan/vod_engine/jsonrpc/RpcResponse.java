/*
 * Holds one JSON-RPC response object as Gson fills it by field name; JsonRpcRequest reads id,
 * result and error to route it.
 */
package com.pelvevan.vod_engine.jsonrpc;

import com.google.gson.JsonElement;

public class RpcResponse {
    private String jsonrpc;
    private JsonElement result;
    private RpcError error;
    /**
     * Kept as text; JsonRpcRequest turns it into the integer key it assigned when building the
     * batch.
     */
    private String id;

    public String getId() {
        return id;
    }

    public JsonElement getResult() {
        return result;
    }

    public RpcError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "jsonrpc: " + jsonrpc + " result: " + result + " error: " + error + " id: " + id;
    }
}
