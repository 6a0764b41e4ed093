/*
 * Declares a JSON-RPC call sent under the method name adsList, carrying the params map passed to
 * its constructor.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class AppsJsonRpcMethod extends BaseJsonRpcMethod {
    private static final String TAG = AppsJsonRpcMethod.class.getSimpleName();

    public AppsJsonRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "adsList";
    }

}
