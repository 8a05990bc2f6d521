/*
 * Posts a serialized ScopeData batch to the backend ingest endpoint through OkHttp, retrying after
 * certain server errors. The Builder resolves the ingest URL from a base URL and collects the
 * serializer, pool size and keep-alive; newDefault fills all of these from a DSN and uses
 * MessagePack. send serializes once, then posts the same bytes in a loop, recording statistics for
 * each attempt and logging each response through logRequestExecutionDuration. close releases the
 * client's executor threads and pooled connections.
 */
package com.pelbedor.scope.sender.internal;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.pelbedor.scope.exceptions.SenderException;
import com.pelbedor.scope.exceptions.SerializerException;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.network.HttpClient;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.sender.internal.serializers.Serializer;
import com.pelbedor.scope.settings.credentials.CredentialsUtils;
import com.pelbedor.scope.settings.credentials.ScopeCredentials;
import com.pelbedor.scope.statistics.Statistics;
import com.pelbedor.scope.utils.StringUtils;
import com.pelbedor.scope.utils.props.SystemProps;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OkHttpSender implements Sender {
    /**
     * The version is appended after a slash only when AGENT_VERSION is non-empty; otherwise the
     * agent is just "scope-agent-java".
     */
    public static final String SCOPE_JAVA_USER_AGENT =
            "scope-agent-java" + (StringUtils.isNotEmpty(SystemProps.AGENT_VERSION) ? "/" + SystemProps.AGENT_VERSION : "");
    private static final String API_AGENT_INGEST = "api/agent/ingest";
    private static final String X_SCOPE_APIKEY_HEADER = "X-Scope-ApiKey";
    /**
     * With 3 retries a batch gets at most 4 attempts, with BACKOFF_RETRY milliseconds of sleep
     * between them.
     */
    private static final int TOTAL_RETRIES = 3;
    private static final long BACKOFF_RETRY = 1000;
    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    private final URL url;
    private final String apiKey;
    private final OkHttpClient httpClient;
    private final Serializer<ScopeData> serializer;

    /**
     * The pool size and keep-alive (in milliseconds) come straight from the Builder, so its
     * setters must be called before build.
     */
    OkHttpSender(Builder builder) {
        httpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(builder.poolSize, builder.keepAliveDuration, TimeUnit.MILLISECONDS))
                .addInterceptor(HttpClient.LOGGING_INTERCEPTOR)
                .build();
        this.serializer = builder.serializer;
        this.url = builder.url;
        this.apiKey = builder.apiKey;
    }

    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        // The id ties together every log line of one send, across all its attempts.
        final String idReq = UUID.randomUUID().toString();
        byte[] scopeDataBytes = null;
        Throwable lastError = null;
        int lastHttpStatus = 0;
        boolean mustRetry = false;
        int retries = TOTAL_RETRIES;
        try {
            // The bytes are reused for every attempt. If serialization fails, no request is made:
            // the spans are counted as failed and a SenderException is thrown.
            scopeDataBytes = serializer.serializeAsBytes(scopeData);
        } catch (SerializerException e) {
            Statistics.INSTANCE.registerFailedSentSpans(scopeData.getSpans());
            LOGGER.error("ScopeData could not be serialized: " + e);
            throw new SenderException("ScopeData: " + scopeData, e);
        }
        do {
            // Each attempt counts as one executed send task, retries included.
            Statistics.INSTANCE.registerSendTaskExecuted();
            final Request.Builder reqBuilder = new Request.Builder()
                    .url(this.url)
                    .addHeader("User-Agent", SCOPE_JAVA_USER_AGENT)
                    .post(RequestBody.create(MediaType.parse(serializer.getMediaType()), scopeDataBytes));
            long startReqTimestamp = 0;
            // The API key header is sent only when a key is present.
            if (!StringUtils.isEmpty(this.apiKey)) {
                reqBuilder.addHeader(X_SCOPE_APIKEY_HEADER, this.apiKey);
            }
            try {
                startReqTimestamp = System.currentTimeMillis();

                try (Response response = httpClient.newCall(reqBuilder.build()).execute()) {
                    // Logging reads the response body, so the body is consumed here.
                    logRequestExecutionDuration(idReq, startReqTimestamp, scopeDataBytes.length, response);
                    lastHttpStatus = response.code();

                    if (!response.isSuccessful()) {
                        Statistics.INSTANCE.registerFailedSentSpans(scopeData.getSpans());
                        // Only 5xx codes other than 501 are retried; for example 503 retries,
                        // while 501 or any 4xx ends the loop. Each failed attempt counts the spans
                        // as failed again, so failing twice then succeeding records two failures
                        // and one success.
                        mustRetry = lastHttpStatus >= 500 && lastHttpStatus != 501;
                    } else {
                        if (mustRetry) {
                            // On success at the third attempt, retries is 1, so this logs 3 - 1 =
                            // 2 retries.
                            LOGGER.info("[idReq:" + idReq + "] ScopeAgent --> Backend successful after " + (TOTAL_RETRIES - retries) + " retries.");
                        }
                        // A success ends the loop; the batch is not sent again.
                        mustRetry = false;
                        Statistics.INSTANCE.registerSuccessSentSpans(scopeData.getSpans());
                    }
                }
            } catch (Throwable e) {
                // Any thrown error, network errors included, stops retrying at once, and the error
                // is kept so it can be rethrown after the loop.
                Statistics.INSTANCE.registerFailedSentSpans(scopeData.getSpans());
                LOGGER.error("[idReq:" + idReq + "] Cannot be sent ScopeData: ex: " + e + ", message:" + e.getMessage());
                lastError = e;
                mustRetry = false;
            }

            // Once retries reaches zero, the attempt just made is the last, whatever the status
            // was.
            if (retries == 0) {
                mustRetry = false;
            }

            if (mustRetry) {
                try {
                    Thread.sleep(BACKOFF_RETRY);
                } catch (InterruptedException ie) {
                    // The interrupt is kept, so the next attempt fails and the send ends with it.
                    Thread.currentThread().interrupt();
                }
                LOGGER.debug("[idReq:" + idReq + "] -- Retrying ScopeAgent --> Backend. Left " + retries + " retries.");
                // The log above shows the count before this decrement: 3 after the first attempt,
                // then 2, then 1.
                retries--;
            }
        } while (mustRetry);

        // A thrown error takes priority over any recorded status.
        if (lastError != null) {
            throw new SenderException("ScopeData: " + scopeData + ", message:" + lastError.getMessage(), lastError);
        }
        // After retries run out on a 503 this returns false. A 2xx or 3xx status returns true.
        return lastHttpStatus < 400;
    }

    private void logRequestExecutionDuration(String idReq, long startReqTimestamp, int scopeDataBytesLength, Response response) {
        long endReqTimestamp = System.currentTimeMillis();
        // If either timestamp is not positive, the duration is reported as undetermined rather
        // than computed.
        String durationReq = (endReqTimestamp > 0 && startReqTimestamp > 0) ? String.valueOf(endReqTimestamp - startReqTimestamp) : "<undetermined>";

        String responseBody = extractBody(response);
        // The body text is added to the message only for status 400 or above, where it usually
        // explains the rejection.
        String responseMessage = response != null ? "[HTTP " + response.code() + "] " + (StringUtils.isNotEmpty(response.message()) ? response.message() : "") + (response.code() >= 400 && StringUtils.isNotEmpty(responseBody) ? ": " + responseBody : "") : "response null";
        String msg = "[idReq:" + idReq + "] ScopeAgent --> Backend [" + durationReq + " ms] [" + scopeDataBytesLength + " bytes] " + responseMessage;
        if (response.code() >= 400) {
            LOGGER.error(msg);
        } else {
            LOGGER.trace(msg);
        }
    }

    private String extractBody(Response response) {
        // Reading the body with string() consumes it. A null body or an IOException yields null,
        // so the log line simply omits it.
        if (response == null || response.body() == null) {
            return null;
        }

        try {
            return response.body().string();
        } catch (IOException e) {
            // Could not extract body from HTTP response.
        }

        return null;
    }

    @Override
    public void close() {
        // The client is this sender's own: its threads and pooled connections are released here.
        httpClient.dispatcher().executorService().shutdown();
        httpClient.connectionPool().evictAll();
    }

    public static class Builder {

        /**
         * The defaults are 5 pooled connections, each kept alive for 5 × 60 × 1000 = 300000 ms,
         * that is five minutes.
         */
        private static final int DEFAULT_CONNECTION_POOL_SIZE = 5;
        private static final long DEFAULT_CONNECTION_KEEP_ALIVE_DURATION = 5 * 60 * 1000;

        private Serializer<ScopeData> serializer;
        private URL url;
        private String apiKey;
        private int poolSize;
        private long keepAliveDuration;

        Builder(final URL baseUrl, final String apiKey) {
            this.url = createUrl(baseUrl, API_AGENT_INGEST);
            this.apiKey = apiKey;
        }


        public Builder withSerializer(final Serializer<ScopeData> serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder withConnectionPoolSize(final int poolSize) {
            this.poolSize = poolSize;
            return this;
        }

        public Builder withConnectionKeepAliveDuration(final long keepAliveDuration) {
            this.keepAliveDuration = keepAliveDuration;
            return this;
        }

        public OkHttpSender build() {
            return new OkHttpSender(this);
        }

        private URL createUrl(final URL baseUrl, final String path) {
            try {
                return new URL(baseUrl, path);
            } catch (MalformedURLException e) {
                // A malformed URL is rethrown unchecked, so the constructor declares no checked
                // exception.
                throw new RuntimeException(e);
            }
        }


        /**
         * Any failure in parsing the DSN or building the URL is rethrown as
         * IllegalArgumentException carrying only the original message, without the cause.
         */
        public static Builder newDefault(final String dsn) {
            try {
                ScopeCredentials credentials = CredentialsUtils.INSTANCE.extractFromDSN(dsn);
                final URL baseUrl = new URL(credentials.getApiEndpoint());
                return new Builder(baseUrl, credentials.getApiKey())
                        .withConnectionPoolSize(DEFAULT_CONNECTION_POOL_SIZE)
                        .withConnectionKeepAliveDuration(DEFAULT_CONNECTION_KEEP_ALIVE_DURATION)
                        .withSerializer(new MsgPackSerializer());
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }
}
