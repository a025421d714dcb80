package com.syvirel.technician;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowWebView;

import start.Start;

/** Starts MainActivity and plays the renderer, the page and the device around it. */
@RunWith(RobolectricTestRunner.class)
// The WebView, print spooler, package manager and JS results as the start plays them.
@Config(shadows = {Start.Page.class, Start.Spooler.class, Start.Packages.class, Start.Chooser.class, Start.Answer.class})
public abstract class AppRun {
    static final String HOST = "https://tech.portal.example";
    static final String DASH = HOST + "/dashboard";
    // 64 hex characters, sent as navigationContext in session messages.
    static final String CONTEXT = "0123456789abcdef".repeat(4);
    // What the renderer got: every script, the callbacks awaiting an answer, frames to draw; and print jobs in the events.
    static final List<String> scripts = Start.scripts;
    static final ArrayDeque<ValueCallback<String>> answers = Start.answers;
    static final List<Runnable> frames = Start.frames;

    ActivityController<MainActivity> controller;
    MainActivity app;

    @Before
    public void device() throws IOException {
        // These lists are static and shared across tests, so each test starts with them empty.
        scripts.clear();
        answers.clear();
        frames.clear();
        Start.events.clear();
        // Static state, reset so nothing carries over from an earlier test.
        androidx.biometric.x_2.pending = null;
        device.AndroidKeyStore.install();
        // Each test gets its own print folder.
        Start.folder = Files.createTempDirectory("prints").toFile();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(15);
    }

    static File portalFile(String name) {
        return new File(System.getProperty("portal.dir", "target/portal"), name);
    }

    /** The device lets the app install, and the installed app is signed by the certificate in the portal file. */
    static void signedBy(String certificate) throws IOException {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Set inside the package manager's own record, so the app reads this certificate when it
        // checks itself.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo
            = Start.signing(new Signature(Files.readAllBytes(portalFile(certificate).toPath())));
    }

    void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app = controller.get();
        // setup runs create, start and resume; settle then drains whatever they scheduled.
        settle();
    }

    /** Starts, loads the workspace (or url) and signs the page in. */
    void signedIn(String... url) {
        start();
        load(url);
        session("false");
    }

    void session(String push) {
        // push is inserted raw, so pass a JSON literal such as "false".
        post("session", "{authenticated:true,push:" + push + ",navigationContext:'" + CONTEXT + "'}");
    }

    /** The user taps a link to url in the page: true when the app took the navigation. */
    boolean tap(String url) {
        boolean taken = client().shouldOverrideUrlLoading(app.webView, Start.request(url, true));
        // Runs what the tap scheduled before the result is checked.
        settle();
        return taken;
    }

    /** A tap that switches pages: the new page loads and signs in. */
    void switchTo(String url) {
        if (!tap(url)) throw new AssertionError("no page switch to " + url);
        load();
        session("false");
    }

    /** Plays the load in flight in the current view (or loads url there first) as a real load calls back. */
    void load(String... url) {
        WebView view = app.webView;
        // With no url, the load already pending in the view is played.
        if (url.length > 0) view.loadUrl(url[0]);
        String at = view.getUrl();
        WebViewClient client = shadow(view).getWebViewClient();
        client.onPageStarted(view, at, null);
        // The load commits and finishes only if the URL is unchanged after onPageStarted. A load
        // the app replaced or stopped gets no further callbacks.
        if (view.getUrl().equals(at)) {
            shadow(view).pushEntryToHistory(at);
            client.onPageCommitVisible(view, at);
            client.onPageFinished(view, at);
        }
        settle();
    }

    /** The page posts a bridge message from its main frame, quoting its document and URL. */
    void post(String type, String json) {
        Uri page = Uri.parse(app.webView.getUrl());
        // The origin is scheme and host only, so any port in the URL is dropped.
        send(page.getScheme() + "://" + page.getHost(), true, type, json);
    }

    void send(String origin, boolean mainFrame, String type, String json) {
        try {
            JSONObject message = new JSONObject(json).put("type", type);
            // document and url default to the current ones; pass them explicitly to play an older
            // page.
            if (!message.has("document")) message.put("document", app.documentId);
            if (!message.has("url")) message.put("url", app.webView.getUrl());
            a1.l_2.postMessage(app.webView, message.toString(), Uri.parse(origin), mainFrame);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
    }

    static ShadowWebView shadow(WebView view) {
        return Shadow.extract(view);
    }

    WebViewClient client() {
        return shadow(app.webView).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadow(app.webView).getWebChromeClient();
    }

    String lastScript() {
        // An empty string when nothing ran, so callers need no null check.
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
    }

    /** The shell's title as shown, or null while the shell is hidden. */
    String shell() {
        // Null while hidden, even when the title still holds text.
        return app.overlay.container.getVisibility() != View.VISIBLE ? null
            : ((TextView) app.overlay.container.findViewById(R.id.shell_title)).getText().toString();
    }

    /** The text field of a dialog. */
    static EditText field(Dialog dialog) {
        ArrayDeque<View> views = new ArrayDeque<>(List.of(dialog.getWindow().getDecorView()));
        // Breadth-first over the dialog's views; the first EditText found is returned.
        for (View view; (view = views.poll()) != null; ) {
            if (view instanceof EditText) return (EditText) view;
            if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
        }
        throw new AssertionError("no field");
    }

    static void click(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        // Only the main looper runs here; worker threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm(Dialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    void back() {
        app.onBackPressed();
        settle();
    }

    /** Lets time pass on the main thread's clock. */
    void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Runs the main thread, drawn frames and the app's worker threads until all are quiet. */
    void settle() {
        until(() -> true);
    }

    /** Settles repeatedly until done holds (at most 20 s). */
    void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // Ends only after three quiet rounds in a row and once done holds; even settle, whose done
        // is always true, takes three calm rounds.
        for (int calm = 0; calm < 3 || !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there");
            shadowOf(Looper.getMainLooper()).idle();
            // Copied and cleared before running, so frames drawn meanwhile wait for the next
            // round.
            List<Runnable> drawn = new ArrayList<>(frames);
            frames.clear();
            drawn.forEach(Runnable::run);
            // app.executor must be a ThreadPoolExecutor, or this cast fails.
            ThreadPoolExecutor workers = (ThreadPoolExecutor) app.executor;
            // Busy while frames were drawn or a worker is running or queued.
            boolean busy = !drawn.isEmpty() || workers.getActiveCount() > 0 || !workers.getQueue().isEmpty();
            calm = busy ? 0 : calm + 1;
            try {
                // The sleep gives worker threads time to pick up and finish their work.
                if (busy || calm >= 3) Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
