/*
 * Receives outcomes at two levels: per-call success or error, and whole-batch success or failure
 * tagged with the adapter's request tag.
 */
package com.pelvevan.vod_engine.jsonrpc;

import com.google.gson.JsonElement;

public interface JsonRpcListener {
    void errorRequest(int requestTag, RpcError error);
    void successRequest(int requestTag);

    void success(BaseJsonRpcMethod method, JsonElement jsonElement);
    void error(BaseJsonRpcMethod method, RpcError rpcError);
}
