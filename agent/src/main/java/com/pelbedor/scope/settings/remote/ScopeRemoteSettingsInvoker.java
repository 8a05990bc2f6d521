/*
 * Fetches remote agent settings. invoke resolves an HTTP client from the settings, encodes the
 * agent metadata as MessagePack, posts it to the config endpoint and decodes the JSON reply into
 * ScopeRemoteSettings. Each failure path, before or during the request, ends in
 * ScopeRemoteSettings.EMPTY instead of an exception.
 */
package com.pelbedor.scope.settings.remote;

import com.fasterxml.jackson.databind.ObjectMapper;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import com.pelbedor.scope.network.HttpClient;
import com.pelbedor.scope.network.HttpClientResolver;
import com.pelbedor.scope.sender.internal.serializers.ObjectMapperFactory;
import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.metadata.MetadataCreator;

public enum ScopeRemoteSettingsInvoker {
    INSTANCE;

    /**
     * Used only to encode the request as MessagePack. Replies are read as JSON by the plain mapper
     * below.
     */
    private static final ObjectMapper MSGPACK_SERIALIZER = ObjectMapperFactory.newConfiguredObjectMapper(
            new MessagePackFactory()
    );
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public ScopeRemoteSettings invoke(final ScopeSettings settings) {
        final HttpClient httpClient;

        final byte[] requestDataBytes;
        try {
            httpClient = HttpClientResolver.INSTANCE.get(settings);
            requestDataBytes = MSGPACK_SERIALIZER.writeValueAsBytes(MetadataCreator.INSTANCE.createMetadata(settings));
        } catch (final Exception e) {
            // If the DSN cannot be read or the metadata cannot be built or encoded, no request is
            // sent.
            return ScopeRemoteSettings.EMPTY;
        }

        // try-with-resources closes the response on every exit, including the early returns.
        try (final Response response = httpClient.post(
                "/api/agent/config",
                RequestBody.create(MediaType.parse("application/msgpack"), requestDataBytes)
        )) {
            // Any status outside 200–299 is treated as having no settings.
            if (!response.isSuccessful()) return ScopeRemoteSettings.EMPTY;
            // The whole body is read into a string before parsing.
            return OBJECT_MAPPER.readValue(response.body().string(), ScopeRemoteSettings.class);
        } catch (final Exception e) {
            // Covers network errors and malformed or unexpected JSON alike.
            return ScopeRemoteSettings.EMPTY;
        }

    }
}
