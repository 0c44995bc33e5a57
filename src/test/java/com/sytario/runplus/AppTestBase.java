package com.sytario.runplus;

import android.os.Looper;

import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import runplus.stub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free loopback port, points the app at it and clears the app's
 * static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        System.setProperty("runplus.server", "http://127.0.0.1:" + server.getPort());
        App.user = null;
        App.history = null;
        App.ads = new ArrayList<>();
        App.dailyRecords = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("runplus.server");
    }

    // Runs the main looper until the condition holds, while background tasks finish.
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    // Signs a phone up on the stand-in as the sign-up and verify screens do, sets App.user and
    // returns the password.
    protected String signUp(String phone) throws Exception {
        HttpClient.post("https://service.example/ws/register_device.php", new JSONObject().put("phone", phone).toString());
        String code = server.lastCode(phone);
        String answer = HttpClient.post("https://service.example/ws/verify_code.php",
                new JSONObject().put("phone", phone).put("code", code).toString());
        assertTrue(AppUtils.parseProfileResponse(answer));
        return code;
    }
}
