package com.galnozo.myusage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnozo.myusage.new_ui.BottomNavigationActivity;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the app as Android would, under Robolectric: the manifest's Application (MyUsageApp), then activities started
 * from the launcher intent and from each other, against the stub backend (stubs/server).
 */
public final class AppRun {
    private static final String ADDRESS = System.getProperty("stubserver.address", "127.0.0.1");

    private AppRun() {
    }

    /**
     * Starts the stub backend once for the whole test run, as its own process (stubs/server/run.sh), outside
     * Robolectric's sandboxes, so that its data lasts across tests as a server's would.
     */
    public static synchronized void startServer() {
        if (serverListening()) {
            return;
        }
        try {
            new File("target/stubserver").mkdirs();
            new File("target/stubserver/hosts").delete();
            Process server = new ProcessBuilder("sh", "stubs/server/run.sh", "-Dstubserver.address=" + ADDRESS).redirectErrorStream(true)
                    .redirectOutput(new File("target/stubserver/server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (!serverListening()) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stub server did not start: see target/stubserver/server.log");
                }
                Thread.sleep(100);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean serverListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ADDRESS, 443), 200);
            return new File("target/stubserver/truststore.p12").exists() && new File("target/stubserver/hosts").exists();
        } catch (IOException e) {
            return false;
        }
    }

    /** Lets the main looper and the app's background work run until the condition holds (20 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** As waitUntil, with the device's clock moving 50 ms a step: for screens whose frames wait for the clock. */
    public static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The launcher activity, started with the intent the launcher sends. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (type == BottomNavigationActivity.class || type == V2BottomNavigationActivity.class) {
                // Their tabs' loading logo pulses until the page finishes, which Robolectric's WebView never does; frames
                // now wait for the clock (a test's idleFor), else idle() would run frames for ever.
                ShadowChoreographer.setPaused(true);
            }
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, starts it as Android would, and returns it. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        // the system's permission dialog is not one of the app's screens
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction()));
        if (Boolean.getBoolean("apprun.trace")) {
            System.out.println("APPRUN " + System.currentTimeMillis() % 100000 + " " + from.getClass().getSimpleName() + " -> " + started[0] + " " + started[0].getExtras());
        }
        return start(started[0]);
    }

    /** From the app's start: types the login on the sign-in screen and returns the screen the app opens for it. */
    public static Activity signIn(String user, String password) {
        Activity login = next(launch());
        if (login instanceof OnboardingActivity) {
            login.findViewById(R.id.skipBtn).performClick();
            login = next(login);
        }
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Activity splash = next(login);
        return next(splash);
    }

    /** Asks the stub server directly, as another client of the same back end would: one SOAP operation for a token. */
    public static String soap(String url, String operation, String token) {
        return post(url, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + operation
                + "><token>" + token + "</token></" + operation + "></soap:Body></soap:Envelope>");
    }

    /** POSTs a SOAP body to the stub server; the answer, a fault's too. */
    public static String post(String url, String body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The texts a person sees on the activity's screen, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            String kind = view instanceof Button ? "[button] " : "";
            if (text != null && text.length() > 0) {
                out.append(kind).append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append(kind).append('(').append(hint).append(")\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
