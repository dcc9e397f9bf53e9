/*
 * Runs a loopback HTTP server that queues each request body, points the keyboard's settings at it,
 * types five letters and hides the keyboard, then checks what arrives. The first body received is
 * decoded as a Wire protobuf HandsetLogPKT, and the test checks its single payload's app id,
 * category and JSON counters. The server's handler thread and the test thread share only the
 * blocking queue.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.htc.sense.ime.util.SIPUtils;
import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.LogPayload;
import com.squareup.wire.Wire;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The typing counters, sent as a usage-log packet to the log server when the keyboard hides. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
    @Test
    public void keys_typed_are_posted_to_the_log_server_when_the_keyboard_hides() throws Exception {
        // the log server, on this machine: it keeps each packet posted to it
        BlockingQueue<byte[]> posted = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port; the log_server URL below reads it back with
        // getAddress, so the two always match.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // The queue holds four bodies; add throws if a fifth arrives before any is taken.
            posted.add(body.toByteArray());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // the phone's settings: usage profiling on, a log sent every 5 keys, this log server
            Application app = RuntimeEnvironment.getApplication();
            SIPUtils.getDefaultSharedPreferences(app).edit().putBoolean("feature_user_profiling_log", true).commit();
            Settings.System.putInt(app.getContentResolver(), "scoring_timing", 5);
            app.getSharedPreferences("pomelo_config", Context.MODE_PRIVATE).edit()
                    .putString("log_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/log").commit();

            ImeDriver d = new ImeDriver();
            d.type("hello");
            d.ime.hideWindow(); // the platform takes the keyboard away

            // The post comes from another thread, so poll waits up to 20 seconds and returns null
            // on timeout, which the next assertion reports.
            byte[] bytes = posted.poll(20, TimeUnit.SECONDS);
            assertNotNull("no packet reached the log server", bytes);
            HandsetLogPKT pkt = new Wire().parseFrom(bytes, HandsetLogPKT.class);
            assertEquals(1, pkt.payload.size());
            LogPayload payload = pkt.payload.get(0);
            assertEquals("com.htc.sense.ime", payload.app_id);
            assertEquals("IME_10000", payload.category);
            JSONObject data = new JSONObject(payload.data);
            // The counters are JSON strings: "hello" gives five keys, no backspaces and one send.
            assertEquals("5", data.getString("TOTAL_KEYS"));
            assertEquals("0", data.getString("TOTAL_BK_KEYS"));
            assertEquals("1", data.getString("TOTAL_SEND_LOG_TIMES"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}
