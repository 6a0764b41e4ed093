package com.pelvevan.vod_engine.jsonrpc;

/**
 * Mark for multiply request.
 * Only similar multiply method are supported.
 * Example multiply request:
 * <pre>
 *     new JsonRpcAdapter()
 *          .verifyPayment(params1)
 *          .verifyPayment(params2)
 *          /...
 * </pre>
 */
public interface IMultiplyRequest {
}
