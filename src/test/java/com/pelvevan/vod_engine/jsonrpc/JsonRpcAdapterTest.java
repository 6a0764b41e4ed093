/*
 * Exercises JsonRpcAdapter against the VodServer that TestApp.init starts. The listener logs each
 * callback into calls: "errorRequest" for errorRequest, the JSON for success and the method object
 * for error. Each test posts once and expects exactly one entry, so callbacks must arrive before
 * post() returns, and the entry's type shows which path the response took.
 */
package com.pelvevan.vod_engine.jsonrpc;

import com.google.gson.JsonElement;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.utils.SmesharikiSettings;
import com.pelvevan.vod_engine.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vodserver.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonRpcAdapterTest {

    private VodServer server;
    private final List<Object> calls = new ArrayList<>();
    private final JsonRpcListener listener = new TestApp.Listener() {
        @Override
        public void errorRequest(int requestTag, RpcError error) {
            calls.add("errorRequest");
        }

        @Override
        public void success(BaseJsonRpcMethod method, JsonElement jsonElement) {
            calls.add(jsonElement);
        }

        @Override
        public void error(BaseJsonRpcMethod method, RpcError rpcError) {
            calls.add(method);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestApp.init();
    }

    /**
     * Builds verifyPayment parameters whose payload is JSON holding signeddata, an escaped inner
     * JSON with the productId, and an empty signature.
     */
    private static Map<String, Object> verifyParams(String sku) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "googleplay");
        params.put("serviceId", 254);
        params.put("payload", "{\"signeddata\":\"{\\\"productId\\\":\\\"" + sku + "\\\"}\",\"signature\":\"\"}");
        return params;
    }

    @Test
    public void aWrongSignatureReachesError() {
        // Replaces the JSON-RPC key with a different one, so the signature no longer matches and
        // error() receives the ContentListRpcMethod.
        Utils.getInstance().setSettings(new SmesharikiSettings() {
            @Override
            public String getJsonRpcKey() {
                return "another key";
            }
        });
        new JsonRpcAdapter(listener).withValue("lastItemVersion", 0L).getContentList().post();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof ContentListRpcMethod);
    }

    @Test
    public void aMultiplyBatchArrivesAsOneArray() {
        // Two chained verifyPayment calls and one post() form a batch, so success fires once with
        // an array of both results.
        new JsonRpcAdapter(listener)
                .verifyPayment(verifyParams("com.pelvevan.kikoriki.serie1002"))
                .verifyPayment(verifyParams("com.pelvevan.kikoriki.subs.monthly"))
                .post();
        assertEquals(1, calls.size());
        JsonElement results = (JsonElement) calls.get(0);
        assertEquals(2, results.getAsJsonArray().size());
        // Each batch result is itself an array; the first object of the first result maps
        // serie1002 to internal product id 1002.
        assertEquals("1002", results.getAsJsonArray().get(0).getAsJsonArray().get(0)
                .getAsJsonObject().get("internalProductId").getAsString());
    }

    @Test
    public void aNetworkFailureReachesErrorRequest() {
        // With the server down, the failure must reach errorRequest rather than error.
        server.setDown(true);
        new JsonRpcAdapter(listener).withValue("lastItemVersion", 0L).getContentList().post();
        assertEquals(1, calls.size());
        assertEquals("errorRequest", calls.get(0));
    }

    @Test
    public void aParameterOutsideAsciiArrivesAsSigned() {
        // A Cyrillic search value must still be signed correctly, so the request ends in success.
        new JsonRpcAdapter(listener).withValue("lastItemVersion", 0L).withValue("search", "Крош").getContentList().post();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof JsonElement);
    }
}
