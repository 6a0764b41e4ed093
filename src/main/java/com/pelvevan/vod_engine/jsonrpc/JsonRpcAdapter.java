/*
 * Collects JSON-RPC calls through chained builder methods and posts them as one batch. Builders
 * other than verifyPayment and addMethod create their call from the shared params map filled by
 * withValue, so values must be added before the builder that should carry them. post hands the
 * list to a JsonRpcRequest, which sends it on the caller's thread and reports through the
 * listener. An IOException is turned into an errorRequest with code 0.
 */
package com.pelvevan.vod_engine.jsonrpc;

import com.pelvevan.vod_engine.utils.Constants;
import com.pelvevan.vod_engine.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonRpcAdapter {
    private static final String TAG = JsonRpcAdapter.class.getSimpleName();
    private Map<String, Object> params = new HashMap<>();
    private List<BaseJsonRpcMethod> methods = new ArrayList<>();
    private JsonRpcListener jsonRpcListener;

    /**
     * Passed back in successRequest and errorRequest, read directly by JsonRpcRequest, and 0
     * unless set.
     */
    int requestTag;

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public JsonRpcAdapter withValue(String key, Object o) {
        params.put(key, o);
        return this;
    }

    public JsonRpcAdapter getContentList() {
        methods.add(new ContentListRpcMethod(params));
        return this;
    }

    public JsonRpcAdapter getUrlForStreaming() {
        methods.add(new StreamUrlJsonRpcMethod(params));
        return this;
    }

    public JsonRpcAdapter getOtherAppsList() {
        methods.add(new AppsJsonRpcMethod(params));
        return this;
    }

    public JsonRpcAdapter checkSubscription() {
        methods.add(new CheckSubscribeJsonRpcMethod(params));
        return this;
    }

    /**
     * Uses its own map rather than the shared one, so repeated calls can carry different params in
     * one batch.
     */
    public JsonRpcAdapter verifyPayment(Map<String, Object> params) {
        methods.add(new VerifyProductJsonRpcMethod(params));
        return this;
    }

    public JsonRpcAdapter getAdsList() {
        methods.add(new AdsListJsonRpcMethod(params));
        return this;
    }

    public JsonRpcAdapter addMethod(BaseJsonRpcMethod method) {
        methods.add(method);
        return this;
    }

    public void postAdsRequest() {
        post(true);
    }

    public void post() {
        post(false);
    }

    /**
     * The methods list is not cleared, so posting again resends the same calls with ids renumbered
     * from 1.
     */
    private void post(boolean isRequestForAds) {
        try {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest(methods);
            jsonRpcRequest.setJsonRpcAdapter(this);
            jsonRpcRequest.setJsonRpcListener(jsonRpcListener);
            jsonRpcRequest.start(isRequestForAds ? Constants.URL.RPC_ADS_REQUEST : Constants.URL.JSON_REQUEST);
        } catch (IOException e) {
            Logger.e(TAG, "IOException with message: " + e.getMessage());
            errorRequest(new RpcError(0, "", e.getMessage()));
        }
    }

    public JsonRpcAdapter(JsonRpcListener jsonRpcListener) {
        this();
        this.jsonRpcListener = jsonRpcListener;
    }

    public JsonRpcAdapter() {
    }

    private void errorRequest(RpcError error) {
        if (jsonRpcListener != null) {
            jsonRpcListener.errorRequest(requestTag, error);
        }
    }
}
