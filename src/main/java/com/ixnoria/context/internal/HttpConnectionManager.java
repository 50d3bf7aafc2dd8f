/*
 * Holds a process-wide HTTP setup: the service domain, the account source, one HttpClient2 whose
 * base URI follows the domain, and a background looper thread for asynchronous requests. init must
 * run before getInstance. The first init builds the instance and starts the thread, and later
 * calls only swap the domain. User id, token and app id are read from the current account each
 * time auth parameters are added, so account changes take effect on the next request. execute runs
 * a request on the caller's thread. send wraps the request and its callback in a Message, which
 * the worker's RequestHandler unpacks and runs, and the callback fires on that worker thread.
 */
package com.ixnoria.context.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.context.api.model.internal.AcxDomain;
import com.ixnoria.context.api.model.internal.AcxAccount;
import com.ixnoria.context.core.AccountManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds HTTP connections with authentication.
 */
public final class HttpConnectionManager {
    static final String TAG = HttpConnectionManager.class.getSimpleName();
    /**
     * Set by the first init and reused afterwards; getInstance throws until it is set.
     */
    private static HttpConnectionManager instance;
    private AcxDomain serviceDomain;
    private AccountManager accountManager;
    private HttpClient2 httpClient;
    private HttpThread httpThread;

    /**
     * Initializes the HTTP connection manager.
     *
     * @param serviceDomain The service domain.
     * @throws IllegalArgumentException If any input parameter is invalid.
     */
    public static void init(AcxDomain serviceDomain) throws IllegalArgumentException {

        /* Validate inputs. */
        Preconditions.requireNonNull(serviceDomain.getUrl(), "baseUrl");

        LogFileWriter.logWithThread(TAG, "[sdk_http,rawdata] init HTTP connection manager with baseUrl=" + serviceDomain.getUrl());
        // Only the first call creates a client and a worker thread; later calls keep both and only
        // repoint the base URI.
        if (instance == null) {
            instance = new HttpConnectionManager(serviceDomain);
        } else {
            instance.setDomain(serviceDomain);
            LogFileWriter.logWithThread(TAG, "[sdk_http,rawdata] already initialized.");
        }
    }

    /**
     * Gets the singleton.
     *
     * @return The singleton.
     * @throws IllegalStateException If the connection manager is not initialized.
     */
    public static HttpConnectionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("HTTP connection manager is not initialized.");
        }
        return instance;
    }

    private HttpConnectionManager(AcxDomain serviceDomain) {
        Preconditions.assertNonNull(serviceDomain, "serviceDomain");
        // The account manager is kept from construction, while getUid and getAppId look it up
        // again on each call.
        accountManager = AccountManager.getInstance();
        httpClient = HttpClient2.create();
        // Runs after the client is created, so the null check in setDomain passes and the base URI
        // is set from the start.
        setDomain(serviceDomain);
        // The worker thread creates its handler inside run, so a send right after construction waits
        // until the handler is ready.
        httpThread = new HttpThread("HttpThread");
        httpThread.start();
        LogFileWriter.logDebug(TAG, "[debug] init serviceDomain : " + this.serviceDomain);
        LogFileWriter.logDebug(TAG, "[debug] init baseURI: " + httpClient.getBaseUri());
    }

    public void setDomain(AcxDomain serviceDomain) {
        this.serviceDomain = serviceDomain;
        // The client is null only while the constructor has not yet created it.
        if (httpClient != null) {
            httpClient.setBaseUri(this.serviceDomain.getUrl());
        }
    }

    public AcxDomain getDomain() {
        return this.serviceDomain;
    }

    /**
     * Any exception from the account lookup is logged and turned into null, and the getters below
     * then fall back to their defaults.
     */
    private AcxAccount getUserAccount() {
        AcxAccount userAccount = null;
        try {
            userAccount = this.accountManager.getAccount();
        } catch (Exception e) {
            LogFileWriter.logWithThread(TAG, "[account] HTTP user account failure : "
                    + e.getMessage());
        }

        return userAccount;
    }

    long getUserId() {
        AcxAccount userAccount = getUserAccount();
        // A missing account gives -1; getToken gives an empty string and getAccountId gives -1 in
        // the same case.
        return (userAccount != null) ? userAccount.getUserId() : -1L;
    }

    String getToken() {
        AcxAccount userAccount = getUserAccount();
        return (userAccount != null) ? userAccount.getToken() : "";
    }

    long getAccountId() {
        AcxAccount userAccount = getUserAccount();
        return (userAccount != null) ? userAccount.getDeviceId() : -1L;

    }

    public boolean isAccountMissing() {
        // True for a missing account (-1) and for a device id of 0 or less.
        return getAccountId() <= 0L;
    }

    public String getUid() {
        return AccountManager.getInstance().getTempDeviceId();
    }

    static String getAppId() {
        // Unlike the getters above, this reads the account directly, so an exception from
        // getAccount reaches the caller, and putAuthParams passes it on.
        int appId = AccountManager.getInstance().getAccount().getAppId();
        return String.valueOf(appId);
    }

    public HttpClient2 getHttpClient() {
        return this.httpClient;
    }

    /**
     * Blocks the calling thread until the request finishes or throws RequestException.
     */
    public HttpResponse2 execute(HttpRequest request) throws RequestException {
        Preconditions.requireNonNull(request, "request");
        return request.execute();
    }

    public void send(HttpRequest request, HttpCallback listener) {
        Preconditions.requireNonNull(request, "request");
        Preconditions.requireNonNull(listener, "listener");
        // The keys "request" and "listener" must match the ones RequestHandler reads back.
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("request", request);
        obj.put("listener", listener);

        Message msg = new Message();
        msg.obj = obj;
        // Blocks until the worker thread has created its handler.
        httpThread.post(msg);
    }

    public void addAuthParams(HttpRequest request) {
        // Adds only userId and token; putAuthParams also adds appId.
        request.param("userId", this.getUserId());
        request.param("token", this.getToken());
    }

    public void putAuthParams(JSONObject jObj) throws JSONException {
        jObj.put("userId", this.getUserId());
        jObj.put("token", this.getToken());
        jObj.put("appId", getAppId());
    }

    /**
     * Created inside HttpThread.run after Looper.prepare, so this no-argument Handler binds to the
     * worker's looper.
     */
    private static class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message input) {
            // The unchecked casts depend on send being the only producer of these messages.
            Map<String, Object> obj = (HashMap<String, Object>) input.obj;
            HttpRequest request = (HttpRequest) obj.get("request");
            HttpCallback listener = (HttpCallback) obj.get("listener");
            dispatch(request, listener);
        }

        /**
         * Runs on the worker thread, so a slow request or callback delays every request queued
         * after it.
         */
        private static void dispatch(HttpRequest request, HttpCallback listener) {
            // Only RequestException reaches onError; any other exception is logged so the looper keeps running.
            try {
                HttpResponse2 response = request.execute();
                listener.onResponse(response);
            } catch (RequestException exception) {
                listener.onError(exception);
            } catch (RuntimeException exception) {
                LogFileWriter.logWithThread(TAG, "[sdk_http] request dispatch failure : "
                        + exception.getMessage());
            }
        }
    }

    /**
     * Callback for HTTP response.
     */
    public interface HttpCallback {
        void onResponse(HttpResponse2 httpResponse);

        void onError(RequestException exception);
    }

    private static class HttpThread extends Thread {
        /**
         * Volatile so a posting thread sees the handler assigned in run; the latch also orders the
         * write before any read in post.
         */
        private volatile RequestHandler handler;
        /**
         * Counted down exactly once, after the handler exists; after that, await returns
         * immediately.
         */
        private final CountDownLatch ready = new CountDownLatch(1);
        public HttpThread(String threadName) {
            setName(threadName);
        }

        /**
         * Interrupts during the wait are absorbed and the flag is restored afterwards, so an
         * interrupted caller still gets its message queued.
         */
        public void post(Message msg) {
            boolean interrupted = false;
            while (true) {
                try {
                    ready.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built, and Looper.loop then blocks
            // this thread processing messages.
            Looper.prepare();
            handler = new RequestHandler();
            // Released only after the handler is assigned, so post never dereferences a null
            // handler.
            ready.countDown();
            Looper.loop();
        }
    }
}
