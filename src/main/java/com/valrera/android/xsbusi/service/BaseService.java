package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A service whose config (of type T) comes from the game's server. Requests are posted as JSON
 * off the main thread, and their handlers are called on the main thread.
 */
public abstract class BaseService<T> {

    /** The game server's address; requests go to this plus their path. */
    public static String baseUrl = "http://api.example/game/";

    private static final Gson gson = new Gson();

    protected T respBean;

    protected abstract String getRequestPath();

    protected abstract Map<String, Object> getRequestParams();

    /** True until a config has been fetched. */
    public boolean isExpired() {
        return respBean == null;
    }

    /** Fetches the config, then calls onRequestSuccess (with respBean set) or onRequestFail. */
    protected void checkConfigUpdate() {
        Type configType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        post(getRequestPath(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                onRequestFail();
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                onRequestFail();
            }

            @Override
            public void onPostRequestSuccess(String url, T resp, String msg) {
                respBean = resp;
                onRequestSuccess();
            }
        });
    }

    protected void onRequestSuccess() {
    }

    protected void onRequestFail() {
    }

    /** The answer is parsed into the handler's type argument. */
    protected <R> void postRequest(String path, Map<String, Object> params, RequestHandler<R> handler) {
        Type type = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        post(path, params, type, handler);
    }

    private <R> void post(String path, Map<String, Object> params, Type type, RequestHandler<R> handler) {
        String url = baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        String body = gson.toJson(params);
        Thread worker = new Thread(() -> send(url, body, type, handler), "xsbusi-request");
        worker.setDaemon(true);
        worker.start();
    }

    /** Runs on a worker thread; the handler is called on the main thread. */
    private <R> void send(String url, String body, Type type, RequestHandler<R> handler) {
        Runnable outcome;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String message = connection.getResponseMessage();
                outcome = () -> handler.onPostRequestFail(url, status, message);
            } else {
                outcome = answer(url, read(connection), type, handler);
            }
        } catch (Exception e) {
            outcome = () -> handler.onPostRequestFail(url, 0, e.toString());
        }
        new Handler(Looper.getMainLooper()).post(outcome);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Code "0": the whole answer parsed into the handler's type; any other code: a server error. */
    private static <R> Runnable answer(String url, String answer, Type type, RequestHandler<R> handler) {
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        String code = json.has("code") ? json.get("code").getAsString() : "";
        String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
        if ("0".equals(code)) {
            R resp = gson.fromJson(json, type);
            return () -> handler.onPostRequestSuccess(url, resp, msg);
        }
        return () -> handler.onPostRequestServerError(url, code, msg);
    }

    public interface RequestHandler<R> {
        /** No answer: code 0, or the HTTP status. */
        void onPostRequestFail(String url, int code, String msg);

        /** An answer whose code is not "0". */
        void onPostRequestServerError(String url, String code, String msg);

        void onPostRequestSuccess(String url, R resp, String msg);
    }
}
