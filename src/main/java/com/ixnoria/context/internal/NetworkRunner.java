/*
 * A process-wide single instance that runs AlNetworkClient.request calls one at a time on one
 * worker thread, in the order they were enqueued. Each outcome goes to the caller's
 * ResponseCallback on that worker thread, not on the caller's thread. An IOException goes to
 * onIoError and any other exception goes to onError, so a failing request never stops the queue.
 */
package com.ixnoria.context.internal;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the legacy client's requests one after another on a background thread and hands each
 * outcome to its callback.
 */
public class NetworkRunner {

    private static NetworkRunner instance;

    private final AlNetworkClient client;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NetworkRunner(AlNetworkClient client) {
        this.client = client;
    }

    /**
     * Only the client from the first call is kept. Later calls get the same runner whatever client
     * they pass.
     */
    public static synchronized NetworkRunner getInstance(AlNetworkClient client) {
        if (instance == null) {
            instance = new NetworkRunner(client);
        }
        return instance;
    }

    public void enqueueRequest(final String path, final Bundle params, final String httpMethod,
                               final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(client.request(path, params, httpMethod));
                } catch (IOException e) {
                    callback.onIoError(e);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }
}
