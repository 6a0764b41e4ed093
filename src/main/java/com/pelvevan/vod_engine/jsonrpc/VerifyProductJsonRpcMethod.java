/*
 * Declares the paymentVerify call; as an IMultiplyRequest, JsonRpcRequest merges the results of
 * several such calls in one batch into a single array.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class VerifyProductJsonRpcMethod extends BaseJsonRpcMethod implements IMultiplyRequest {
    private static final String TAG = VerifyProductJsonRpcMethod.class.getSimpleName();

    public VerifyProductJsonRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "paymentVerify";
    }
}
