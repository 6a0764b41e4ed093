/*
 * Helpers for tests that run parts of the app. init resets VodServer and readies the preferences,
 * Utils with SmesharikiSettings, the cache and file storage, in that order. sync asks for the
 * content list over JSON-RPC and hands the response to ContentListLoader. await drives the main
 * looper until a condition holds. bindDownloadService lets a bind to DownloadService succeed, and
 * Listener is an empty base for anonymous JSON-RPC listeners. The activity tests call init and
 * then sync in their setUp.
 */
package com.pelvevan.kikoriki;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.SmesharikiSettings;
import com.pelvevan.vod_engine.general.DownloadService;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.loaders.ContentListLoader;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import vodserver.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start-up settings as MainSettingsManager makes them, for tests that run parts of the
 * app without its main screen, with the server stand-in running.
 */
public class TestApp {

    public static VodServer init() throws IOException {
        VodServer server = VodServer.get();
        // reset runs on every init, so each test's setUp starts from the server's reset state.
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        // Preferences come first, because sync later reads lastTimeStamp from them. Utils gets its
        // settings before the cache and file storage start.
        SharedPreferencesSingleton.init(context, "SmesharikiPreferences");
        Utils.init(context);
        Utils.getInstance().setSettings(new SmesharikiSettings());
        CacheUtils.init(context);
        CacheUtils.getInstance().start();
        FileStorage.init(context);
        return server;
    }

    /**
     * The host's part of binding DownloadService: Robolectric creates no service by itself.
     */
    public static ServiceController<DownloadService> bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // create runs the service's onCreate. The binder from onBind(null) is registered under
        // DownloadService's component name, so a later bindService gets it and onServiceConnected
        // runs. The controller is returned so a test can drive the service further.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), controller.get().onBind(null));
        return controller;
    }

    /**
     * The content sync of MainContentManager: itemsList with the stored version, then the loader.
     */
    public static void sync() {
        final Context context = RuntimeEnvironment.getApplication();
        new JsonRpcAdapter(new Listener() {
            @Override
            public void success(BaseJsonRpcMethod method, JsonElement jsonElement) {
                // The loader is called directly with the response's JSON, without a LoaderManager.
                new ContentListLoader(context, jsonElement).loadInBackground();
            }
        })
                .withValue("test", 1)
                .withValue("serviceId", 254)
                .withValue("lastItemVersion", SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0L))
                .withValue("displayWidth", 1280)
                .withValue("displayHeight", 800)
                .withValue("forceUseVersions", 0)
                .getContentList()
                .post();
    }

    /**
     * Runs the main looper until the condition holds, while the app's worker threads go on.
     */
    public static void await(BooleanSupplier condition) {
        // A 15-second wall-clock deadline. The AssertionError ends a stuck test instead of letting
        // it hang. The condition is checked first, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs the main-looper tasks that are due without moving the clock forward. The
            // 20 ms sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A JSON-RPC listener that ignores what a test does not override. */
    public static class Listener implements JsonRpcListener {
        /**
         * Every callback is empty, so an anonymous subclass overrides only the one it needs, as
         * sync does with success.
         */
        @Override
        public void errorRequest(int requestTag, RpcError error) {
        }

        @Override
        public void successRequest(int requestTag) {
        }

        @Override
        public void success(BaseJsonRpcMethod method, JsonElement jsonElement) {
        }

        @Override
        public void error(BaseJsonRpcMethod method, RpcError rpcError) {
        }
    }
}
