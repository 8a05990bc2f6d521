/*
 * Posts each ScopeData to the ingest endpoint over HTTP with OkHttp, serializing it with a
 * pluggable serializer whose media type becomes the request content type. A Builder resolves the
 * endpoint from a base URL and holds the serializer and API key, which the sender copies once at
 * construction. Every request carries a user-agent header and, when a key is set, the API key
 * header; a non-2xx reply or an I/O failure becomes SenderException. Header lines are logged at
 * debug level through a logger that hides credential headers. Call close when done to release the
 * client's threads and connections.
 */
package com.pelbedor.scope.tracing.sender.internal;

import com.pelbedor.scope.tracing.exceptions.SenderException;
import com.pelbedor.scope.tracing.logger.ScopeLogger;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.tracing.sender.Sender;
import com.pelbedor.scope.tracing.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.tracing.sender.internal.serializers.Serializer;
import com.pelbedor.scope.tracing.utils.props.SystemProps;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class OkHttpSender implements Sender {
    public static final String SCOPE_JAVA_USER_AGENT = "scope-java/" + SystemProps.AGENT_VERSION;
    private static final String API_AGENT_INGEST = "api/agent/ingest";
    private static final String X_SCOPE_APIKEY_HEADER = "X-Scope-ApiKey";
    private static final Logger LOGGER = ScopeLogger.INSTANCE;

    /**
     * One interceptor and logger are shared by every sender; HEADERS level logs request and
     * response lines with their headers, never bodies.
     */
    private static final HttpLoggingInterceptor LOGGING_INTERCEPTOR = new HttpLoggingInterceptor(new ScopeHttpInterceptorLogger());

    static {
        LOGGING_INTERCEPTOR.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    }

    private final URL url;
    private final String apiKey;
    /**
     * Each sender builds its own client, so the shutdown in close affects only this instance.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(LOGGING_INTERCEPTOR)
            .build();

    private final Serializer<ScopeData> serializer;

    OkHttpSender(Builder builder) {
        this.serializer = builder.serializer;
        this.url = builder.url;
        this.apiKey = builder.apiKey;
    }

    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        try {
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", SCOPE_JAVA_USER_AGENT)
                    .post(RequestBody.create(MediaType.parse(serializer.getMediaType()), serializer.serializeAsBytes(scopeData)));

            // The key header is added only when the key is neither null nor empty.
            if (!StringUtils.isEmpty(apiKey)) {
                reqBuilder.addHeader(X_SCOPE_APIKEY_HEADER, apiKey);
            }

            // Try-with-resources closes the response, returning its connection to the pool even
            // when the status check throws.
            try (final Response response = httpClient.newCall(reqBuilder.build()).execute()) {
                // isSuccessful accepts only 2xx codes, so a redirect or error status is reported
                // as a failure that includes the code and message.
                if (!response.isSuccessful()) {
                    throw new SenderException(
                            "An error occurred when ScopeData object was being sent. "
                                    + "ScopeData: " + scopeData + ". HttpStatus: " + response.code() + ", message: " + response.message());
                }
            }
        } catch (IOException e) {
            // Connection, timeout and other I/O failures are wrapped, with the ScopeData text
            // added to the message.
            throw new SenderException(
                    "An error occurred when ScopeData object was being sent. "
                            + "ScopeData: " + scopeData, e);

        }
        return true;
    }

    @Override
    public void close() {
        // The client is this sender's own: its threads and pooled connections are released here.
        httpClient.dispatcher().executorService().shutdown();
        httpClient.connectionPool().evictAll();
    }

    public static class Builder {
        private Serializer<ScopeData> serializer;
        private URL url;
        private String apiKey;

        /**
         * The ingest URL is resolved once here, so later changes cannot alter the endpoint; only
         * the serializer can be replaced.
         */
        Builder(Serializer<ScopeData> serializer, URL baseUrl, String apiKey) {
            this.serializer = serializer;
            this.url = createUrl(baseUrl, API_AGENT_INGEST);
            this.apiKey = apiKey;
        }

        public Builder withSerializer(Serializer<ScopeData> serializer) {
            this.serializer = serializer;
            return this;
        }

        public OkHttpSender build() {
            return new OkHttpSender(this);
        }

        /**
         * Resolution follows standard relative-URL rules: a base path ending in "/v1/" gives
         * ".../v1/api/agent/ingest", while "/v1" without the trailing slash is replaced, giving
         * ".../api/agent/ingest".
         */
        private URL createUrl(URL baseUrl, String path) {
            try {
                return new URL(baseUrl, path);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A null or empty base URL, or one that cannot be parsed, fails with
         * IllegalArgumentException; otherwise the builder starts with a MsgPackSerializer.
         */
        public static Builder newDefault(String baseUrlStr, String apiKey) {
            if (StringUtils.isEmpty(baseUrlStr)) {
                throw new IllegalArgumentException(
                        "OkHttpSender cannot be created. Cause: BaseURL must not be null.");
            }
            try {
                URL baseUrl = new URL(baseUrlStr);
                return new Builder(new MsgPackSerializer(), baseUrl, apiKey);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static class ScopeHttpInterceptorLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String msg) {
            // Any logged line containing one of these names is replaced whole by a placeholder, so
            // header values such as the API key never reach the log.
            if (msg.contains("Authorization")) {
                logDebug("Authorization: <hidden>");
            } else if (msg.contains("Cookie")) {
                logDebug("Cookie: <hidden>");
            } else if (msg.contains(X_SCOPE_APIKEY_HEADER)) {
                logDebug(X_SCOPE_APIKEY_HEADER + ": <hidden>");
            } else {
                logDebug(msg);
            }
        }

        private void logDebug(String msg) {
            // The check avoids the debug call when that level is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(msg);
            }
        }
    }
}
