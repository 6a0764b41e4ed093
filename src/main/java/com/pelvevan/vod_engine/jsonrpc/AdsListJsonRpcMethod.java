/*
 * Declares a JSON-RPC call whose method name is getAdServicesDistribution, with params taken from
 * the map given at construction.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class AdsListJsonRpcMethod extends BaseJsonRpcMethod {
    private static final String TAG = AdsListJsonRpcMethod.class.getSimpleName();

    public AdsListJsonRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "getAdServicesDistribution";
    }
}
