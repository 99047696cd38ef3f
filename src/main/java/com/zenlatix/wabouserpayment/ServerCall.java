/*
 * Sends account and payment requests to the game server and turns its answers into a State plus a
 * result. A call builds its request in buildRequest, which serialises the request object with Gson
 * and picks the token header. It then either blocks in postJsonSync or is queued in postJsonAsync.
 * Both read the answer through readAnswer, and the async path posts it to the main looper in
 * deliver. All instances share one OkHttp client and one Gson, and they share the host, device id
 * and default token that setHostAndDeviceId stores, so those must be set before the first request.
 */
package com.zenlatix.wabouserpayment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatix.base.userpayment.ERROR_CODE;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.wabouserpayment.inter.ResponseParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request object as JSON to the game server (host + path), with the device id and, when asked,
 * the session token as headers. The answer is {code, msg, data}: code 0 hands data to the parser,
 * any other code fails with that code and msg. Async answers come back on the main thread.
 */
public class ServerCall<R, T> {
    /**
     * Header names are public because the tests use them when they call the server directly.
     */
    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_TOKEN = "X-Session-Token";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Connect, read and write each wait at most 15 seconds; a timeout reaches onFailure as an
     * IOException and so counts as a network failure.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Async answers are posted here so SDKCallback methods run on the main thread, not on OkHttp's
     * worker thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Gson gson = new Gson();
    private static String host = "";
    private static String deviceId = "";
    // used when the context holds no session token yet
    private static String defaultToken = null;

    /**
     * The token argument becomes the fallback that buildRequest uses when the context has no
     * session token yet.
     */
    public static void setHostAndDeviceId(String host, String token, String deviceId) {
        ServerCall.host = host;
        ServerCall.defaultToken = token;
        ServerCall.deviceId = deviceId;
    }

    /**
     * Outcome of one call: state code 0 means t holds the parsed data, and any other code leaves t
     * null.
     */
    public static class SyncResult<T> {
        private State state;
        private T t;

        SyncResult(State state, T t) {
            this.state = state;
            this.t = t;
        }

        public State getState() {
            return state;
        }

        public T getT() {
            return t;
        }
    }

    public void postJsonAsync(boolean withToken, String path, R read, SDKCallback<T> callback, ResponseParser<T> parser) {
        postJsonAsync(withToken, path, read, callback, parser, null, 0);
    }

    public void postJsonAsync(boolean withToken, String path, R read, SDKCallback<T> callback, ResponseParser<T> parser, String token) {
        postJsonAsync(withToken, path, read, callback, parser, token, 0);
    }

    /**
     * A network failure is tried again, up to retryTimes more times.
     */
    public void postJsonAsync(final boolean withToken, final String path, final R read, final SDKCallback<T> callback,
                              final ResponseParser<T> parser, final String token, final int retryTimes) {
        // enqueue returns at once; the answer arrives on an OkHttp thread and is passed on through
        // deliver.
        okHttpClient.newCall(buildRequest(withToken, path, read, token)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(UserPaymentSDK.LOG_TAG, "post " + path + " fail, retry " + retryTimes, e);
                // Each retry leaves one fewer try, so retryTimes 2 means up to three attempts in
                // all, and only the last failure reaches the callback.
                if (retryTimes > 0) {
                    // buildRequest runs again, so when no token was passed, a session token set in
                    // the meantime is picked up.
                    postJsonAsync(withToken, path, read, callback, parser, token, retryTimes - 1);
                } else {
                    deliver(new SyncResult<T>(ERROR_CODE.CLIENT_NET_ERROR.withMsg(e.toString()), null), callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An HTTP error or a bad body is not retried; readAnswer turns it into a failing
                // State.
                deliver(readAnswer(response, parser), callback);
            }
        });
    }

    public SyncResult<T> postJsonSync(boolean withToken, String path, R read, ResponseParser<T> parser) {
        try {
            // Blocks the calling thread until the answer arrives or a timeout. There is no retry,
            // and the token comes only from the context or the default.
            return readAnswer(okHttpClient.newCall(buildRequest(withToken, path, read, null)).execute(), parser);
        } catch (IOException e) {
            return new SyncResult<T>(ERROR_CODE.CLIENT_NET_ERROR.withMsg(e.toString()), null);
        }
    }

    private Request buildRequest(boolean withToken, String path, R read, String token) {
        // An explicit token is used as given, even when withToken is false. Otherwise, with
        // withToken, the context's session token is used, then the default token. With neither, no
        // token header is sent.
        if (token == null && withToken) {
            token = UserPaymentSDKContext.instance.getSessionToken();
            if (token == null) {
                token = defaultToken;
            }
        }
        Request.Builder builder = new Request.Builder().url(host + path)
                .header(HEADER_DEVICE_ID, deviceId)
                .post(RequestBody.create(gson.toJson(read), JSON));
        if (token != null) {
            builder.header(HEADER_TOKEN, token);
        }
        return builder.build();
    }

    private SyncResult<T> readAnswer(Response response, ResponseParser<T> parser) {
        try {
            // The body is read before the status check, so a non-2xx answer is reported only by
            // its code, for example "http 500", and its body is discarded.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return new SyncResult<T>(ERROR_CODE.CLIENT_NET_ERROR.withMsg("http " + response.code()), null);
            }
            JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
            // A missing or non-numeric code throws and falls to the catch below, giving
            // CLIENT_UNKNOW_EXCEPTION instead of a server code.
            int code = answer.get("code").getAsInt();
            String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
            if (code != 0) {
                return new SyncResult<T>(new State(code, msg), null);
            }
            // Only code 0 reaches the parser; an exception thrown by the parser also lands in the
            // catch.
            return new SyncResult<T>(new State(0, msg), parser.parse(answer.get("data")));
        } catch (Exception e) {
            return new SyncResult<T>(ERROR_CODE.CLIENT_UNKNOW_EXCEPTION.withMsg(e.toString()), null);
        } finally {
            // Closing in finally frees the response on every path, including the early returns.
            response.close();
        }
    }

    private void deliver(final SyncResult<T> result, final SDKCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Code 0 alone decides success, the same rule readAnswer uses.
                if (result.getState().getCode() == 0) {
                    callback.success(result.getT());
                } else {
                    callback.fail(result.getState());
                }
            }
        });
    }
}
