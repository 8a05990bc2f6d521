/*
 * Sends synchronous POSTs to a base URL through one OkHttp client per instance. The constructor
 * makes the base URL end with a slash. post() then drops any leading slash from the path, adds the
 * headers and blocks on the call. All instances share one interceptor that logs request and
 * response headers through the agent logger. It masks any line that names Authorization, Cookie or
 * the API key header.
 */
package com.pelbedor.scope.network;

import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.utils.StringUtils;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Posts to the backend's API: every request carries the agent's User-Agent and, when the DSN has
 * one, the API key header.
 */
public class HttpClient {
    private static final String X_SCOPE_APIKEY_HEADER = "X-Scope-ApiKey";
    private static final int CONNECTION_POOL_SIZE = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms, so idle connections are kept for five minutes.
     */
    private static final long CONNECTION_KEEP_ALIVE_DURATION_MS = 5 * 60 * 1000;
    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();
    public static final HttpLoggingInterceptor LOGGING_INTERCEPTOR = new HttpLoggingInterceptor(new ScopeHttpInterceptorLogger());

    static {
        // HEADERS logs request and response lines and headers, but no bodies.
        LOGGING_INTERCEPTOR.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    }

    private final OkHttpClient httpClient;
    private final String baseUrl;
    private final String apiKey;

    public HttpClient(final String baseUrl, final String apiKey) {
        this.httpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(CONNECTION_POOL_SIZE, CONNECTION_KEEP_ALIVE_DURATION_MS, TimeUnit.MILLISECONDS))
                .addInterceptor(LOGGING_INTERCEPTOR)
                .build();
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.apiKey = apiKey;
    }

    /**
     * The path is taken relative to the base URL, so a DSN with a path keeps it.
     */
    public Response post(final String path, final RequestBody body) throws IOException {
        final Request.Builder reqBuilder = new Request.Builder()
                .url(baseUrl + (path.startsWith("/") ? path.substring(1) : path))
                .addHeader("User-Agent", HttpSender.SCOPE_JAVA_USER_AGENT)
                .post(body);
        // An empty key sends no API key header.
        if (!StringUtils.isEmpty(apiKey)) {
            reqBuilder.addHeader(X_SCOPE_APIKEY_HEADER, apiKey);
        }
        // execute() blocks until the response arrives; the caller owns the Response and must close
        // it.
        return httpClient.newCall(reqBuilder.build()).execute();
    }

    private static class ScopeHttpInterceptorLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String msg) {
            // Filtering sensitive info from the logs
            if (msg.contains("Authorization")) {
                // A line that contains the word anywhere is replaced whole, and the checks are
                // tried in this order.
                LOGGER.info("Authorization: <hidden>");
                return;
            }
            if (msg.contains("Cookie")) {
                LOGGER.info("Cookie: <hidden>");
                return;
            }
            if (msg.contains("X-Scope-ApiKey")) {
                LOGGER.info("X-Scope-ApiKey: <hidden>");
                return;
            }
            LOGGER.info(msg);
        }
    }
}
