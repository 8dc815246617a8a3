/*
 * Gives the tests a controlled device and network. A paused choreographer makes frames advance
 * only with the looper clock, battery intents are built as the system sends them, an observer
 * checks an adapter's counts, and a local HTTP server answers requests. Server answers from files
 * under stubs/server, resolved against the working directory, unless serve() set an override for
 * the path. Its dispatcher thread runs until stop() is called, so tests call it in finally.
 */
package com.velmetro.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * What the tests need of the device and the network: frames that run only when the clock moves
 * (the app's endless view animations would keep an idle looper busy for ever), battery broadcasts,
 * and the stand-in server of stubs/server on a free local port.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Call first in every test: view animations then advance only with the looper's clock. */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** An ACTION_BATTERY_CHANGED as the system sends it; temperature in tenths of a degree. */
    public static Intent battery(int level, int temperature, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a percentage directly; level 15 reads as 15 %.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // In tenths of a degree, so 315 is 31.5 degrees.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        return intent;
    }

    /** Fails at once when the adapter reports an insert or removal that its items don't match. */
    public static void watchCounts(final RecyclerView.Adapter<?> adapter) {
        // A one-slot array lets the observer update the expected count it captured.
        final int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                count[0] += n;
                assertEquals(count[0], adapter.getItemCount());
                // With 3 items, inserting 2 at start 1 gives 5: the adapter must report 5, and 1 +
                // 2 = 3 fits within 5.
                assertTrue(start + n <= count[0]);
            }

            @Override
            public void onItemRangeRemoved(int start, int n) {
                // A removal checks only the new count, not the range.
                count[0] -= n;
                assertEquals(count[0], adapter.getItemCount());
            }
        });
    }

    /** A discharging battery. */
    public static Intent battery(int level, int temperature) {
        // plugged 0 means running on battery.
        return battery(level, temperature, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    /**
     * Serves the files of stubs/server on 127.0.0.1 at a free port; a path can be given other
     * content, or none (404).
     */
    public static final class Server {
        private final HttpServer server;
        private final Map<String, String> overrides = new HashMap<>();
        /**
         * volatile, because the handler raises it on the server thread while the test reads it on
         * its own thread.
         */
        public volatile int requests;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 uses
            // the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests++;
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                // containsKey rather than get, so an override of null still counts and answers
                // 404.
                if (overrides.containsKey(path)) {
                    String text = overrides.get(path);
                    body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                } else {
                    // normalize() then startsWith keeps a path such as /../x from reaching files
                    // outside stubs/server.
                    Path file = Paths.get("stubs/server", path).normalize();
                    if (file.startsWith("stubs/server") && Files.isRegularFile(file)) {
                        body = Files.readAllBytes(file);
                    }
                }
                if (body == null) {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                // Closing ends the exchange on both the 404 and 200 paths.
                exchange.close();
            });
            server.start();
        }

        /** The URL of a path on this server, e.g. "/battery/battery_version_control.json". */
        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /** Serves this text at the path instead of the file; null answers 404. */
        public void serve(String path, String text) {
            overrides.put(path, text);
        }

        public void stop() {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
