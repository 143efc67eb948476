package dev.lions.btpxpress;

import com.sun.net.httpserver.HttpServer;

import io.quarkus.test.common.QuarkusTestResourceLifecycleManager;

import java.io.File;
import java.util.Map;

import stubs.BackendStub;

/**
 * Starts the backend stand-in from stubs/ on a free port and points the program's REST client at
 * it through the backend.port setting.
 */
public class BackendStubResource implements QuarkusTestResourceLifecycleManager {

    private HttpServer server;

    @Override
    public Map<String, String> start() {
        try {
            server = BackendStub.start(0, new File("stubs/data.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Map.of("backend.port", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void stop() {
        server.stop(0);
    }
}
