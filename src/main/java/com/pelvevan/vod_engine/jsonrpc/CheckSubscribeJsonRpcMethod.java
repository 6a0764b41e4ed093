/*
 * Declares the checkAndroindSubscribe call; as an IMultiplyRequest, its successful results in one
 * batch are gathered into a single array.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class CheckSubscribeJsonRpcMethod extends BaseJsonRpcMethod implements IMultiplyRequest {

    public CheckSubscribeJsonRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "checkAndroindSubscribe";
    }
}
