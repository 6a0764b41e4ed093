/*
 * Declares the itemsDownload call. Both constructors pass only the params map to the base class,
 * which builds the request params and service id from it.
 */
package com.pelvevan.vod_engine.jsonrpc;

import java.util.Map;

public class StreamUrlJsonRpcMethod extends BaseJsonRpcMethod {
    private static final String TAG = StreamUrlJsonRpcMethod.class.getSimpleName();

    public StreamUrlJsonRpcMethod(Map<String, Object> params, int id, Object... extraValues) {
        super(params);
    }

    public StreamUrlJsonRpcMethod(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected String getName() {
        return "itemsDownload";
    }
}
