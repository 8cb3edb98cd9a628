package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** The stand-in shop server for the tests: started once, back to its seed for each test. */
public final class TestServer {

    private static ShopServer server;

    public static ShopServer fresh() throws IOException {
        if (server == null) {
            server = ShopServer.start(Paths.get("stubs/server/seed.json"));
            System.setProperty("retailer.api.url", server.baseUrl());
        }
        server.reset();
        return server;
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds, 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the server's answer", condition.getAsBoolean());
    }
}
