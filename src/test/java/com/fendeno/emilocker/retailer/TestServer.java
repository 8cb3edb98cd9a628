package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The stand-in shop server for the tests (started once, back to its seed for each test), and the
 * steps a user takes: log in, find a shown view by its text, the dialog in front.
 */
public final class TestServer {

    private static ShopServer server;
    private static HttpServer other;

    public static ShopServer fresh() throws IOException {
        if (server == null) {
            server = ShopServer.start(Paths.get("stubs/server/seed.json"));
            System.setProperty("retailer.diag.url", server.baseUrl() + "Diag/log");
        }
        server.reset();
        if (other != null) other.stop(0);
        other = null;
        pointAppAt(server.baseUrl());
        return server;
    }

    /** Points the app at that server from its next request on; fresh() points it back at the stand-in. */
    public static void pointAppAt(String baseUrl) {
        System.setProperty("retailer.api.url", baseUrl);
        try {
            java.lang.reflect.Field client = Retrofit_Client.class.getDeclaredField("instance");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A server that answers every request with that HTTP status and body. */
    public static String answering(int status, String body) throws IOException {
        if (other != null) other.stop(0);
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    /** A server that is gone: connections are refused, as when the network is down. */
    public static String unreachable() throws IOException {
        String url = answering(200, "");
        other.stop(0);
        other = null;
        return url;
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

    /** Logs in as the seed's retailer through the login screen, as a user does. */
    public static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9876543210");
        ((EditText) login.findViewById(R.id.et_password)).setText("retail@123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** The dialog in front. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view under root whose text or hint is the given text, else the first that holds it. */
    public static <T extends View> T view(View root, String text) {
        T exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, String text, boolean exact) {
        if (root instanceof TextView) {
            TextView t = (TextView) root;
            for (CharSequence shown : new CharSequence[]{t.getText(), t.getHint()})
                if (shown != null && (exact ? shown.toString().equals(text) : shown.toString().contains(text))) return (T) t;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view with that text in the dialog in front. */
    public static void tap(String text) {
        View v = view(dialog().getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" on screen", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens SessionManager's 8-second window again, so the next expired session is acted on. */
    public static void resetSessionWindow() throws ReflectiveOperationException {
        java.lang.reflect.Field last = app.core.SessionManager.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** The class (or else the action) of the next screen the activity started. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /** Answers the image chooser the activity opened with a picked picture of that size. */
    public static void pickImage(Activity activity, int width, int height) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Uri picked = Uri.parse("content://media/picked/" + width + "x" + height);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
