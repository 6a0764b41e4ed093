/*
 * Declares the itemsList call, which sends the params map given at construction as its JSON-RPC
 * params object.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class ContentListRpcMethod extends BaseJsonRpcMethod {
    private static final String TAG = ContentListRpcMethod.class.getSimpleName();

    public ContentListRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "itemsList";
    }
}
