package com.obravia.pin_generator;

import static org.junit.Assert.fail;

import houseserver.HouseServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: one house server stand-in on 127.0.0.1 for each Robolectric sandbox (each has its
 * own statics), with the app's server setting pointed at it before the app reads it, and a wait for
 * the app's network work.
 */
public final class TestHost {

    /** The server this JVM's tests talk to, for reading its state. */
    public static HouseServer server;

    private TestHost() {
    }

    /** Starts this sandbox's server once, points the JVM-wide setting at it, and sets Android's platform for Retrofit. */
    public static void start() {
        // Retrofit picks its Android platform (callbacks on the main thread) by this property, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // Statics are per sandbox, so each sandbox starts its own server once.
        if (server == null) {
            // Port 0 picks a free port. The path is relative to the working directory.
            server = HouseServer.start(0, Paths.get("stubs/server/data.json"));
            // The property is JVM-wide: a later sandbox overwrites it with its own server's URL.
            System.setProperty("pin_generator.server", server.url());
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work that has been posted, such as callbacks, before each check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                // Leaves background network threads time to answer between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
