package com.pelbedor.codescope.tracing.sender.internal;

import com.pelbedor.codescope.tracing.exceptions.SenderException;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.codescope.tracing.sender.Sender;
import com.pelbedor.codescope.tracing.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.codescope.tracing.sender.internal.serializers.Serializer;
import com.pelbedor.codescope.tracing.utils.SystemProps;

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
import org.slf4j.LoggerFactory;

/**
 * Sender that sends the payload represented by {@link ScopeData} to Scope backend through http
 * using the specified {@link Serializer} either passed or a default one.
 */
public class OkHttpSender implements Sender {
    private static final String SCOPE_JAVA_USER_AGENT = "scope-java/" + SystemProps.AGENT_VERSION;
    private static final String API_AGENT_INGEST = "api/agent/ingest";
    private static final String X_SCOPE_APIKEY_HEADER = "X-Scope-ApiKey";

    private static final Logger LOG = LoggerFactory.getLogger(OkHttpSender.class);

    /**
     * Logging interceptor for OkHttpClient.
     */
    private static final HttpLoggingInterceptor LOGGING_INTERCEPTOR = new HttpLoggingInterceptor(new ScopeHttpInterceptorLogger());

    static {
        // HEADERS logs request and response lines and headers but no bodies, so the binary payload
        // is never logged.
        LOGGING_INTERCEPTOR.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        LOGGING_INTERCEPTOR.redactHeader("Authorization");
        LOGGING_INTERCEPTOR.redactHeader("Cookie");
        // The API key travels in this header, so it must stay redacted or it would appear in debug
        // logs.
        LOGGING_INTERCEPTOR.redactHeader(X_SCOPE_APIKEY_HEADER);
    }

    private final URL url;
    private final String apiKey;
    /**
     * Each sender builds its own client, but all of them share the single static logging
     * interceptor.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(LOGGING_INTERCEPTOR).build();
    private final Serializer<ScopeData> serializer;

    OkHttpSender(Builder builder) {
        this.serializer = builder.serializer;
        this.url = builder.url;
        this.apiKey = builder.apiKey;
    }

    /*
     * Sends the ScopeData to a configured url using the provided {@link Serializer}
     *
     * @param scopeData ScopeData object.
     * @return true always.
     * @throws SenderException all expected errors during serialization, http request creation and execution are wrapped
     * by this one.
     */
    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        try {
            // The media type comes from the same serializer that produces the bytes, so the
            // content type always matches the body.
            Request.Builder reqBuilder = new Request.Builder().url(url).addHeader("User-Agent", SCOPE_JAVA_USER_AGENT).post(
                    RequestBody.create(MediaType.parse(serializer.getMediaType()), serializer.serializeAsBytes(scopeData)));

            // The header is skipped for both null and empty keys.
            if (!StringUtils.isEmpty(apiKey)) {
                reqBuilder.addHeader(X_SCOPE_APIKEY_HEADER, apiKey);
            }
            // The try-with-resources block closes the response, which releases the connection even
            // when the status check below throws.
            try (Response response = httpClient.newCall(reqBuilder.build()).execute()) {
                // Any status outside 200–299 is reported as a failure that carries the code and
                // message.
                if (!response.isSuccessful()) {
                    throw new SenderException("An error occurred when ScopeData object was being sent." +
                            " HttpStatus: " + response.code() + ", message: " + response.message());
                }
            }
            return true;
        } catch (IOException e) {
            // This covers connection failures and timeouts only. Runtime exceptions are not
            // wrapped.
            throw new SenderException("An error occurred when ScopeData object was being sent.", e);
        }
    }

    @Override
    public void close() {
        // NO-OP
    }

    static public class Builder {
        private Serializer<ScopeData> serializer;
        private URL url;
        private String apiKey;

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

        private URL createUrl(URL baseUrl, String path) {
            try {
                return new URL(baseUrl, path);
            } catch (MalformedURLException e) {
                // This is rethrown unchecked because the constructor declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }

        /**
         * Creates a builder instance using the provided parameter and the following default values
         * - {@link Serializer} : {@link MsgPackSerializer}.
         * - Http resource Url: the resource 'api/agent/ingest' is added to the provided baseUrl.
         *
         * @param baseUrlStr base url that will be used to construct the resource path.
         * @param apiKey     api key sent in the request headers, if not empty.
         * @return a new builder.
         */
        static public Builder newDefault(String baseUrlStr, String apiKey) {
            // This rejects null and "". A whitespace-only string passes and fails in URL parsing
            // instead.
            if (StringUtils.isEmpty(baseUrlStr)) {
                throw new IllegalArgumentException("OkHttpSender cannot be created. " +
                        "Cause: BaseURL must not be null.");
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
            // The guard skips the debug call when the level is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug(msg);
            }
        }
    }
}
