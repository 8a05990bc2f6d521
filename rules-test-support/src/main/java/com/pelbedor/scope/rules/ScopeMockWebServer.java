/*
 * Holds one static OkHttp MockWebServer that stands in for the HTTP backend during tests. start
 * builds the server with a dispatcher that logs every request and answers with a fixed plain-text
 * body, url resolves paths against it, and shutdown stops it; url and shutdown need start to have
 * run first.
 */
package com.pelbedor.scope.rules;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ScopeMockWebServer {

    /**
     * Shared by all callers; each call to start replaces it with a new server.
     */
    private static MockWebServer MOCK_WEB_SERVER;

    public static void start() {
        try {
            MOCK_WEB_SERVER = new MockWebServer();
            MOCK_WEB_SERVER.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest recordedRequest) throws InterruptedException {
                    String path = recordedRequest.getPath();
                    // Status depends only on whether the path contains "error": /x/error/y gets
                    // 500, /api/agent gets 200.
                    int responseCode = path.contains("error") ? 500 : 200;
                    System.out.println("Captured request to MockWebServer. " +
                            "RequestURL: " + recordedRequest.getRequestUrl() + ", " +
                            "Headers: " + recordedRequest.getHeaders());
                    return new MockResponse()
                            .setResponseCode(responseCode)
                            .setHeader("Content-Type", "text/plain")
                            .setBody("This is an example body");
                }
            });
            MOCK_WEB_SERVER.start();
        } catch (IOException e) {
            // Wrapped unchecked so start needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static String url(String path) {
        return MOCK_WEB_SERVER.url(path).toString();
    }

    public static void shutdown() {
        try {
            MOCK_WEB_SERVER.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
