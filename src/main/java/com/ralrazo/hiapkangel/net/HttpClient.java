/*
 * Runs requests one at a time on a single background thread and delivers each result on the main
 * thread. send queues a task that fetches the body over HttpURLConnection, parses it into a
 * JSONObject, and posts onSuccess or onFailure to a main-looper Handler, tagging both with the
 * caller's type. Every request in the process goes through the shared INSTANCE and so through one
 * queue, and a slow request delays all later ones.
 */
package com.ralrazo.hiapkangel.net;

import android.os.Handler;
import android.os.Looper;

import com.ralrazo.hiapkangel.net.request.HttpRequest;
import com.ralrazo.hiapkangel.net.request.ResponseCallback;
import com.ralrazo.hiapkangel.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the request on a background thread and parses the body as one JSON object. The
     * callback runs on the main thread with the given type; no answer, a status other than 200
     * or a body that is not a JSON object reaches onFailure.
     */
    public void send(final int type, final HttpRequest request, final ResponseCallback<JSONObject> callback) {
        // Created on the caller's thread but bound to the main looper, so callbacks reach the main
        // thread even when send is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject data = new JSONObject(fetch(request));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(type, data);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(type, e);
                        }
                    });
                }
            }
        });
    }

    private static String fetch(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod().name());
            // getResponseCode is what actually sends the request, so the method has to be set
            // before it.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                return IoUtils.readText(in);
            } finally {
                IoUtils.closeQuietly(in);
            }
        } finally {
            // Runs on every path, including the non-200 throw and a failed read, and releases the
            // connection.
            connection.disconnect();
        }
    }
}
