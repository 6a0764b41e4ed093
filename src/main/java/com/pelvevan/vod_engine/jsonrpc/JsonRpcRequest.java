/*
 * Sends a batch of JSON-RPC calls over HTTP POST and dispatches each reply to the listener. The
 * constructor numbers the calls from 1 and keeps an id-to-call map. start serializes the batch,
 * signs it, posts it and parses the reply. parseRpcResponse then matches each reply to its call by
 * id, reports per-call results and finally the batch outcome. All of this runs synchronously
 * inside start. The batch-level callbacks read the tag from the adapter, so the adapter must be
 * set before start.
 */
package com.pelvevan.vod_engine.jsonrpc;

import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.MD5;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class JsonRpcRequest {
    private static final String TAG = "VOD_" + JsonRpcRequest.class.getSimpleName();

    private JSONArray jsonArray;
    private JsonRpcListener jsonRpcListener;

    private JsonRpcAdapter jsonRpcAdapter;
    /**
     * Maps each assigned request id to its call, so replies can be routed back by id.
     */
    private Map<Integer, BaseJsonRpcMethod> methodsMap;

    void setJsonRpcAdapter(JsonRpcAdapter jsonRpcAdapter) {
        this.jsonRpcAdapter = jsonRpcAdapter;
    }

    void setJsonRpcListener(JsonRpcListener jsonRpcListener) {
        this.jsonRpcListener = jsonRpcListener;
    }

    private JsonRpcRequest() {
        jsonArray = new JSONArray();
        methodsMap = new HashMap<>();
    }

    public JsonRpcRequest(List<BaseJsonRpcMethod> list) {
        this();
        // Ids follow list order: three calls get 1, 2 and 3, and the array holds their requests in
        // that order.
        int i = 1;
        for (BaseJsonRpcMethod m : list) {
            m.setRequestId(i);
            if (methodsMap.put(m.getRequestId(), m) == null) {
                jsonArray.put(m.getJsonRequest());
                i++;
            } else {
                Logger.w(TAG, "Method to be added has not a unique id");
            }
        }
        Logger.e(TAG, "methods map: " + methodsMap.values());
    }

    void start(String url) throws IOException {
        URL urlObj = new URL(url);
        String jsonRpcRequest = jsonArray.toString();
        String apiKey = Utils.getInstance().getSettings().getJsonRpcKey();
        // The signature is the MD5 of the exact body text followed by the key, so the body must be
        // sent exactly as signed.
        String sign = MD5.md5(jsonRpcRequest + apiKey);


        Logger.i(TAG, "url: " + url);
        Logger.i(TAG, "jsonRpcRequest: " + jsonRpcRequest);
        Logger.i(TAG, "sign: " + sign);

        HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("X-Sign", sign);

        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(jsonRpcRequest.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        InputStream inputStream = urlConnection.getInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        JsonReader jsonReader = new JsonReader(inputStreamReader);
        jsonReader.setLenient(true);

        Gson gson = new Gson();
        JsonElement rootJsonElement;
        // The finally block closes the reader and disconnects even when parsing throws.
        try {
            rootJsonElement = gson.fromJson(jsonReader, JsonElement.class);
        } finally {
            jsonReader.close();
            urlConnection.disconnect();
        }

        // A null root is reported as a batch failure with no error object.
        if (rootJsonElement != null) {
            RpcResponse[] rpcResponses = null;
            // A single object reply is wrapped in a one-element array so both shapes take the same
            // path; any other root, such as a primitive, leaves the array null and
            // parseRpcResponse reports a batch failure.
            if (rootJsonElement.isJsonArray()) {
                //get array from json array
                rpcResponses = gson.fromJson(rootJsonElement, RpcResponse[].class);
            } else if (rootJsonElement.isJsonObject()) {
                //adapt single object to array
                RpcResponse rpcResponse = gson.fromJson(rootJsonElement, RpcResponse.class);
                rpcResponses = new RpcResponse[1];
                rpcResponses[0] = rpcResponse;
            }
            parseRpcResponse(rpcResponses);
            // Cleared only after parsing, because successRequest and errorRequest read the tag
            // through this reference.
            jsonRpcAdapter = null;
        } else {
            Logger.e(TAG, "Data from response is null!");
            errorRequest(null);
        }
    }

    /**
     * Successes of ordinary calls are delivered as each reply is read. IMultiplyRequest successes
     * are grouped by method name and delivered after the loop, then successRequest follows. Error
     * replies of either kind go to error one by one.
     */
    private void parseRpcResponse(RpcResponse[] rpcResponses) throws IOException {
        if (rpcResponses != null) {
            BaseJsonRpcMethod baseJsonRpcMethod;
            String methodName;
            String methodId;
            RpcError error;
            JsonElement result;

            // Both maps are keyed by method name: one holds the results collected so far, the
            // other the call to report them against.
            Map<String, List<JsonElement>> multiplyResponse = new HashMap<>();
            Map<String, BaseJsonRpcMethod> multiplyRequest = new HashMap<>();

            for (RpcResponse rpcResponse : rpcResponses) {
                if (rpcResponse != null) {
                    methodId = rpcResponse.getId();
                    if (methodId != null && !methodId.isEmpty()) {
                        // The reply id is parsed as a decimal integer to match the keys assigned
                        // in the constructor.
                        baseJsonRpcMethod = methodsMap.get(Integer.valueOf(methodId));
                        if (baseJsonRpcMethod != null) {
                            error = rpcResponse.getError();
                            result = rpcResponse.getResult();
                            // Success needs a result and no error; a reply with neither reaches
                            // error with a null RpcError.
                            if (result != null && error == null) {
                                if (baseJsonRpcMethod instanceof IMultiplyRequest) {
                                    methodName = baseJsonRpcMethod.getName();
                                    List<JsonElement> resList = multiplyResponse.get(baseJsonRpcMethod.getName());
                                    if (resList == null) {
                                        resList = new ArrayList<>();
                                    }
                                    resList.add(result);
                                    multiplyResponse.put(methodName, resList);
                                    // Only the last call seen for a name is kept, so paymentVerify
                                    // replies for ids 1 then 2 yield one success for call 2 with
                                    // the array [result1, result2].
                                    multiplyRequest.put(methodName, baseJsonRpcMethod);
                                } else {
                                    success(baseJsonRpcMethod, result);
                                }
                            } else {
                                Logger.e(TAG, "Response with error: " + error);
                                error(baseJsonRpcMethod, error);
                            }
                        } else {
                            Logger.e(TAG, "method not found in methods map!");
                            // An unknown id aborts the whole pass, so later replies, grouped
                            // results and successRequest are all skipped.
                            errorRequest(null);
                            return;
                        }
                    } else {
                        Logger.e(TAG, "Error for response: " + rpcResponse);
                        // A missing or empty id is reported, but the loop continues, so
                        // successRequest can still follow.
                        errorRequest(new RpcError(0, "", "methodId is null"));
                    }
                } else {
                    Logger.e(TAG, "RpcResponse is null");
                    errorRequest(null);
                    // A null entry in the array also aborts the pass without delivering grouped
                    // results.
                    return;
                }
            }

            // This iterates in HashMap order, so grouped results for different method names arrive
            // in no fixed order.
            for (Map.Entry<String, BaseJsonRpcMethod> entry : multiplyRequest.entrySet()) {
                methodName = entry.getKey();
                baseJsonRpcMethod = entry.getValue();
                List<JsonElement> resList = multiplyResponse.get(methodName);
                JsonArray resArray = new JsonArray();
                for (JsonElement element : resList) {
                    resArray.add(element);
                }
                success(baseJsonRpcMethod, resArray);
            }
            // Sent even when some replies went to error or to a missing-id errorRequest.
            successRequest();
        } else {
            Logger.e(TAG, "RpcResponse[] is null");
            errorRequest(null);
        }
    }

    private void success(BaseJsonRpcMethod baseJsonRpcMethod, JsonElement result) {
        if (jsonRpcListener != null) {
            jsonRpcListener.success(baseJsonRpcMethod, result);
        }
    }

    private void error(BaseJsonRpcMethod baseJsonRpcMethod, RpcError error) {
        if (jsonRpcListener != null) {
            jsonRpcListener.error(baseJsonRpcMethod, error);
        }
    }

    private void successRequest() {
        if (jsonRpcListener != null) {
            // Requires setJsonRpcAdapter to have been called, since the tag comes from the
            // adapter.
            jsonRpcListener.successRequest(jsonRpcAdapter.requestTag);
        }
    }

    private void errorRequest(RpcError error) {
        if (jsonRpcListener != null) {
            jsonRpcListener.errorRequest(jsonRpcAdapter.requestTag, error);
        }
    }
}
