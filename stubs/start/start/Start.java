// The start: runs MainActivity in Robolectric and plays the WebView's renderer, the portal page and the device.
package start;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listener.NavigationWebViewClient;

import com.syvirel.technician.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Reads commands from standard input, one a line, and prints after each what the app shows and did.
 * Robolectric's WebView loads nothing and runs no script: loads wait until `load` or `fail` plays them,
 * scripts are collected, and the page's side (bridge messages, dialogs, camera, file chooser) is typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.Page.class, Start.Chooser.class, Start.Spooler.class, Start.Packages.class, Start.Answer.class}, qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Start {
    static final String HELP = "commands: load [URL] | tap URL | fail net|tls|crash|maintenance|STATUS | post TYPE [JSON]"
        + " | answer VALUE | resubmit | alert TEXT | confirm TEXT | camera | choose | download URL [MIME] | back | click TEXT"
        + " | type TEXT | bio ok|fail|password|error CODE | grant | deny | pick [NAME] | intent [KEY=VALUE...]"
        + " | maintenance HOST on|off | stop | resume | recreate | trim | wait SECONDS | shot FILE.png | quit";
    static final Pattern DOCUMENT = Pattern.compile("(?:__syvirelHybridDocument=|syvirelAwaitNavigationFrame\\?\\.\\()\"([0-9a-f-]{36})\"");
    static final Pattern REGISTER = Pattern.compile("syvirelRegisterDevice\\?\\.\\(.*\"([^\"]+)\"\\)");

    // The renderer's state: loads in flight, scripts run and those awaiting an answer, frames to draw, documents.
    record Load(String url, boolean entry) {}
    static final Map<WebView, Load> loads = new LinkedHashMap<>();
    static final Map<WebView, Boolean> stopped = new IdentityHashMap<>();
    public static final ArrayDeque<ValueCallback<String>> answers = new ArrayDeque<>();
    public static final List<Runnable> frames = new ArrayList<>();
    public static final List<String> scripts = new ArrayList<>();
    static final Map<WebView, String> documents = new IdentityHashMap<>();
    static final Map<WebView, Integer> numbers = new IdentityHashMap<>();
    public static final List<String> events = new ArrayList<>();
    static String registerRequest = "";
    public static File folder;
    static int prints;

    ActivityController<MainActivity> controller;
    final ArrayDeque<ShadowActivity.IntentForResult> pickers = new ArrayDeque<>();
    ShadowActivity.IntentForResult permission;
    final Map<String, Long> files = new HashMap<>();
    Object prompt;
    int toasts;
    boolean stoppedApp, movedBack, finished;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        portal.PortalServer.start();
        device.AndroidKeyStore.install();
        folder = Files.createTempDirectory("start-files").toFile();
        Application app = RuntimeEnvironment.getApplication();
        // The device: a strong biometric sensor with a finger enrolled, unknown-source installs allowed for
        // this app, and the installed app signed as the update APK's signer (Robolectric installs it unsigned).
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing(new Signature(
            Files.readAllBytes(new File(System.getProperty("portal.dir", "target/portal"), "signer.der").toPath())));

        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)).setup();
        System.out.println(HELP + "\nfiles picked and printed go to " + folder);
        settle(400);
        report();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                String[] words = line.split("\\s+", 2);
                run(words[0], words.length > 1 ? words[1] : "");
                settle(400);
            } catch (Exception e) {
                System.out.println("  error: " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
            }
            report();
        }
    }

    void run(String command, String arg) throws Exception {
        MainActivity activity = controller.get();
        WebView view = activity.webView;
        String[] args = arg.split("\\s+");
        switch (command) {
            case "load" -> {
                if (!arg.isEmpty() && !navigate(view, arg, false)) return;
                play(view, null);
            }
            case "tap" -> navigate(view, arg, true);
            case "fail" -> {
                if (arg.equals("crash")) {
                    client(view).onRenderProcessGone(view, new RenderProcessGoneDetail() {
                        public boolean didCrash() { return true; }
                        public int rendererPriorityAtExit() { return 0; }
                    });
                } else {
                    play(view, arg);
                }
            }
            case "post" -> {
                JSONObject message = new JSONObject(args.length > 1 ? arg.substring(args[0].length()).strip() : "{}");
                message.put("type", args[0]);
                if (!message.has("document") && documents.containsKey(view)) message.put("document", documents.get(view));
                if (!message.has("url")) message.put("url", view.getUrl());
                if (args[0].startsWith("registration") || args[0].equals("registered")) message.putOpt("request", message.optString("request", registerRequest));
                if (!a1.l_2.postMessage(view, message.toString(), Uri.parse(origin(view)), true)) System.out.println("  the page has no bridge");
            }
            case "answer" -> {
                if (answers.isEmpty()) System.out.println("  no script awaits an answer");
                else answers.poll().onReceiveValue(arg);
            }
            case "resubmit" -> {
                Handler page = new Handler(Looper.getMainLooper(), m -> events.add("page form " + (m.what == 1 ? "sent again" : "not sent again")));
                client(view).onFormResubmission(view, page.obtainMessage(0), page.obtainMessage(1));
            }
            case "alert", "confirm" -> {
                JsResult result = new JsResult(r -> events.add("page " + command + " answered: " + (r.getResult() ? "ok" : "cancel")));
                if (command.equals("alert")) chrome(view).onJsAlert(view, view.getUrl(), arg, result);
                else chrome(view).onJsConfirm(view, view.getUrl(), arg, result);
            }
            case "camera" -> chrome(view).onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin(view) + "/"); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { events.add("page camera: granted " + Arrays.toString(resources)); }
                public void deny() { events.add("page camera: denied"); }
            });
            case "choose" -> chrome(view).onShowFileChooser(view, uris -> events.add("page file chooser got: " + Arrays.toString(uris)),
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {"*/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() {
                        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                    }
                });
            case "download" -> ((ShadowWebView) Shadow.extract(view)).getDownloadListener().onDownloadStart(args[0],
                view.getSettings().getUserAgentString(), "", args.length > 1 ? args[1] : "application/pdf", -1);
            case "back" -> {
                // The back key goes to the window in front: an open picker, else the open dialog, else the activity.
                ShadowActivity.IntentForResult picker = pickers.pollLast();
                Dialog dialog = dialog();
                if (picker != null) shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
                else if (dialog != null) dialog.onBackPressed();
                else activity.onBackPressed();
            }
            case "click" -> {
                View button = find(top(), arg);
                if (button == null) System.out.println("  no button " + arg);
                else if (!button.isEnabled()) System.out.println("  " + arg + " is disabled");
                else button.performClick();
            }
            case "type" -> {
                View field = find(top(), null);
                if (field == null) System.out.println("  no field");
                else ((EditText) field).setText(arg);
            }
            case "bio" -> {
                androidx.biometric.x_2 shown = androidx.biometric.x_2.pending;
                if (shown == null) System.out.println("  no biometric prompt");
                else if (arg.equals("ok")) shown.succeed();
                else if (arg.equals("fail")) shown.fail();
                // "Use account password" is the prompt's negative button: error 13.
                else if (arg.equals("password")) shown.error(13, activity.getString(com.syvirel.technician.R.string.use_account_password));
                else shown.error(Integer.parseInt(args[1]), "error " + args[1]);
            }
            case "grant", "deny" -> {
                if (permission == null) {
                    System.out.println("  no permission asked");
                    return;
                }
                // The system's permission dialog answers the activity's request for a result.
                String[] names = permission.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                if (command.equals("grant")) shadowOf((Application) activity.getApplicationContext()).grantPermissions(names);
                else shadowOf((Application) activity.getApplicationContext()).denyPermissions(names);
                int[] results = new int[names.length];
                Arrays.fill(results, command.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                permission = null;
            }
            case "pick" -> {
                ShadowActivity.IntentForResult picker = pickers.poll();
                if (picker == null) {
                    System.out.println("  no picker open");
                    return;
                }
                String name = !arg.isEmpty() ? arg : picker.intent.hasExtra(Intent.EXTRA_TITLE) ? picker.intent.getStringExtra(Intent.EXTRA_TITLE) : "picked.txt";
                File file = new File(folder, name);
                // A chooser picks a file that exists; a save-as names one the app then writes.
                if (!Intent.ACTION_CREATE_DOCUMENT.equals(picker.intent.getAction()) && !file.exists()) {
                    Files.writeString(file.toPath(), "A file picked in the start.\n");
                }
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
            case "intent" -> {
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(activity, MainActivity.class);
                for (String pair : arg.isEmpty() ? new String[0] : args) {
                    String[] kv = pair.split("=", 2);
                    if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    else intent.putExtra(kv[0], kv[1]);
                }
                run("resume", "");
                controller.newIntent(intent);
            }
            case "maintenance" -> portal.PortalServer.start().setMaintenance(args[0], args[1].equals("on"));
            case "stop" -> {
                if (!stoppedApp) controller.pause().stop().saveInstanceState(new Bundle());
                stoppedApp = true;
            }
            case "resume" -> {
                if (stoppedApp) controller.restart().start().resume();
                stoppedApp = false;
            }
            case "recreate" -> controller.recreate();
            case "trim" -> activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
            case "wait" -> {
                for (long left = (long) (Double.parseDouble(arg) * 1000); left > 0; left -= 500) settle(Math.min(500, left));
            }
            case "shot" -> screenshot(activity, arg);
            default -> System.out.println(HELP);
        }
    }

    /** A navigation the page starts (a tap when gesture is set): the app may take it; else the view loads it. */
    static boolean navigate(WebView view, String url, boolean gesture) {
        if (client(view).shouldOverrideUrlLoading(view, request(url, gesture))) {
            events.add("the app took the navigation to " + url);
            return false;
        }
        view.loadUrl(url);
        return true;
    }

    /** Plays the load in flight in view (or its current page again), as a real load calls back, or fails it. */
    static void play(WebView view, String failure) {
        Load load = loads.remove(view);
        String url = load != null ? load.url : view.getUrl();
        Page page = Shadow.extract(view);
        WebViewClient client = client(view);
        WebChromeClient chrome = chrome(view);
        WebResourceRequest request = request(url, false);
        stopped.remove(view);
        // The page's session: the portal's sign-in cookie, as the user signed in there before.
        String host = Uri.parse(url).getHost();
        if (client instanceof NavigationWebViewClient && url.startsWith("https://") && host != null
                && !String.valueOf(CookieManager.getInstance().getCookie(url)).contains(portal.PortalServer.SESSION_COOKIE + "=")) {
            try {
                CookieManager.getInstance().setCookie("https://" + host, portal.PortalServer.login(host) + "; Path=/; Secure; HttpOnly");
            } catch (IOException e) {
                events.add("no sign-in at " + host + ": " + e.getMessage());
            }
        }
        WebResourceResponse response = client.shouldInterceptRequest(view, request);
        client.onPageStarted(view, url, null);
        if (chrome != null) chrome.onProgressChanged(view, 10);
        if (over(view)) return;
        if ("net".equals(failure)) {
            client.onReceivedError(view, request, new WebResourceError() {
                public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            if (!over(view)) client.onPageFinished(view, url);
            return;
        }
        if ("tls".equals(failure)) {
            client.onReceivedSslError(view, new SslErrorHandler() {
                public void proceed() { events.add("the app went on past the TLS error"); }
                public void cancel() { events.add("the app cancelled the load on the TLS error"); }
            }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
            if (!over(view)) client.onPageFinished(view, url);
            return;
        }
        if (failure != null) {
            // An HTTP status, or the portal's maintenance page (503 HTML with its header).
            boolean maintenance = failure.equals("maintenance");
            response = new WebResourceResponse("text/html", "UTF-8", maintenance ? 503 : Integer.parseInt(failure), "Error",
                maintenance ? Map.of("X-SyviRel-Maintenance", "1") : Map.of(), new ByteArrayInputStream(new byte[0]));
        }
        if (response != null && response.getStatusCode() >= 400) client.onReceivedHttpError(view, request, response);
        if (over(view)) return;
        if (load == null || load.entry) page.pushEntryToHistory(url);
        documents.remove(view);
        client.onPageCommitVisible(view, url);
        if (chrome != null) chrome.onProgressChanged(view, 100);
        if (!over(view)) client.onPageFinished(view, url);
    }

    /** True once the load was stopped, replaced by another or its view destroyed. */
    static boolean over(WebView view) {
        return stopped.containsKey(view) || loads.containsKey(view) || ((ShadowWebView) Shadow.extract(view)).wasDestroyCalled();
    }

    public static WebResourceRequest request(String url, boolean gesture) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static WebViewClient client(WebView view) {
        WebViewClient client = ((ShadowWebView) Shadow.extract(view)).getWebViewClient();
        return client != null ? client : new WebViewClient();
    }

    static WebChromeClient chrome(WebView view) {
        return ((ShadowWebView) Shadow.extract(view)).getWebChromeClient();
    }

    static String origin(WebView view) {
        Uri uri = Uri.parse(view.getUrl());
        return uri.getScheme() + "://" + uri.getHost();
    }

    static String name(WebView view) {
        return "view" + numbers.computeIfAbsent(view, v -> numbers.size() + 1);
    }

    /** Lets the app run: its main-thread work, its threads, drawn frames, helper views' loads; then time passes. */
    void settle(long millis) throws InterruptedException {
        quiet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        quiet();
    }

    void quiet() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int calm = 0; calm < 3 && System.currentTimeMillis() < end; ) {
            boolean work = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            List<Runnable> drawn = new ArrayList<>(frames);
            frames.clear();
            drawn.forEach(Runnable::run);
            work |= !drawn.isEmpty();
            // Views other than the portal pages (skeleton frames, print pages) load at once.
            for (WebView view : new ArrayList<>(loads.keySet())) {
                if (!(client(view) instanceof NavigationWebViewClient)) {
                    play(view, null);
                    work = true;
                }
            }
            if (busy()) {
                work = true;
                Thread.sleep(20);
            }
            calm = work ? 0 : calm + 1;
        }
    }

    /** True while a thread other than this one runs code of the app or its stand-ins. */
    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = entry.getKey().getState();
            if (entry.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : entry.getValue()) {
                if (!frame.getClassName().matches("(java|javax|jdk|sun|com\\.sun|org\\.robolectric|org\\.junit|portal)\\..*")) return true;
            }
        }
        return false;
    }

    void report() throws IOException {
        MainActivity activity = controller.get();
        WebView view = activity.webView;
        Load load = view == null ? null : loads.get(view);
        System.out.println("  page: " + (view == null ? "none" : name(view) + " " + view.getUrl()
            + (load != null ? "  (loading " + load.url + ")" : "")));
        StringBuilder screen = texts(activity.getWindow().getDecorView(), new StringBuilder());
        System.out.println("  screen: " + (screen.length() > 0 ? screen : "the page")
            + (activity.overlay.spinner.getVisibility() == View.VISIBLE ? " (spinner)" : "")
            + (activity.backAnimation.d != null ? " (back snapshot over the page)" : ""));
        Dialog dialog = dialog();
        if (dialog != null) System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        if (androidx.biometric.x_2.pending != null && androidx.biometric.x_2.pending != prompt) events.add("biometric prompt shown");
        prompt = androidx.biometric.x_2.pending;
        ShadowActivity shadow = shadowOf(activity);
        for (ShadowActivity.IntentForResult picker; (picker = shadow.getNextStartedActivityForResult()) != null; ) {
            if (picker.requestCode < 0) continue;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(picker.intent.getAction())) {
                permission = picker;
                events.add("permission asked: " + String.join(", ", picker.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (grant or deny)");
            } else {
                pickers.add(picker);
                events.add("picker opened: " + picker.intent + " (pick)");
            }
        }
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            Intent intent = started;
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && pickers.stream().noneMatch(p -> p.intent == intent)) events.add("intent started: " + intent + " " + intent.getExtras());
        }
        if (ShadowToast.shownToastCount() > toasts) events.add("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        if (shadow.isTaskMovedToBack() && !movedBack) {
            events.add("the app moved to the back (stopped)");
            controller.pause().stop();
            stoppedApp = movedBack = true;
        }
        if (activity.isFinishing() && !finished) events.add("the app finished");
        finished = activity.isFinishing();
        for (File root : new File[] {activity.getDataDir(), folder}) {
            try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
                walk.map(java.nio.file.Path::toFile).filter(File::isFile).forEach(file -> {
                    Long stamp = file.lastModified() * 31 + file.length();
                    String shown = root == folder ? file.getPath() : "(app data)/" + root.toPath().relativize(file.toPath());
                    if (!stamp.equals(files.put(file.getPath(), stamp))) events.add("file written: " + shown + " (" + file.length() + " bytes)");
                });
            }
        }
        events.forEach(event -> System.out.println("  " + event));
        events.clear();
    }

    /** The visible texts of a window: buttons in brackets, fields with their hint. */
    static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || view instanceof WebView) return out;
        if (view instanceof TextView text) {
            if (text.length() == 0 && !(view instanceof EditText)) return out;
            if (out.length() > 0) out.append(" | ");
            if (view instanceof EditText) out.append("field \"").append(text.getText()).append("\" (").append(text.getHint()).append(')')
                .append(text.getError() != null ? " error: " + text.getError() : "");
            else if (view instanceof Button) out.append('[').append(text.getText()).append(']');
            else out.append(text.getText());
        } else if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    /** The button whose text (or description) is label, or the first field when label is null. */
    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (label == null ? view instanceof EditText : view.isClickable() && (view instanceof TextView text && label.equalsIgnoreCase(text.getText().toString().strip())
                || label.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The window on top: the open dialog, else the activity. */
    View top() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
    }

    static void screenshot(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0xb8000000);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        events.add("screenshot: " + new File(path).getAbsolutePath());
    }

    /** The WebView as the start plays it: laid out, loads wait for the start, scripts and frames are collected. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @RealObject WebView view;

        // A WebView takes its frame as a View does (Robolectric's has no provider to hand it to).
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(Frame.class, view).setFrame(left, top, right, bottom);
        }

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                // Unlike a device, a javascript: URL is not run in the page: its text after the
                // scheme goes to script(), which only records it and scans it for the document and
                // registration patterns.
                script(view, url.substring(11), null);
                return;
            }
            super.loadUrl(url, headers);
            loads.put(view, new Load(url, true));
            events.add("load " + name(view) + ": " + url);
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String encoding, String history) {
            super.loadDataWithBaseURL(base, data, mime, encoding, history);
            loads.put(view, new Load(base != null ? base : "about:blank", true));
        }

        @Implementation
        protected void reload() {
            super.reload();
            loads.put(view, new Load(view.getUrl(), false));
            events.add("reload " + name(view) + ": " + view.getUrl());
        }

        @Implementation
        protected void goBack() {
            super.goBack();
            loads.put(view, new Load(view.getUrl(), false));
            events.add("back " + name(view) + ": " + view.getUrl());
        }

        @Implementation
        protected void stopLoading() {
            loads.remove(view);
            stopped.put(view, true);
        }

        @Implementation
        protected void destroy() {
            loads.remove(view);
            super.destroy();
        }

        // A real WebView keeps the current entry.
        @Implementation
        protected void clearHistory() {
            String url = view.getUrl();
            super.clearHistory();
            if (url != null) pushEntryToHistory(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            // Unlike a device, no script runs and the callback gets no value from the page:
            // script() queues it in answers, and it gets its value only when the answer command
            // passes the typed text.
            script(view, script, callback);
        }

        @Implementation
        protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
            // A device calls onComplete once the page's content has been drawn; here the callback
            // waits in frames until quiet() runs it, and no drawing happens before that.
            frames.add(() -> callback.onComplete(requestId));
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            return new PrintDocumentAdapter() {
                public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    // The layout always reports one page under the given name, with the changed
                    // flag set, whatever the page holds or the attributes ask. A device's WebView
                    // paginates the rendered page instead.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).setPageCount(1).build(), true);
                }

                // Robolectric draws no page: the document is one blank page.
                public void onWrite(PageRange[] pages, ParcelFileDescriptor file, CancellationSignal signal, WriteResultCallback callback) {
                    try {
                        // The same fixed one-page PDF is written every time, and the requested
                        // page ranges are ignored. onWriteFinished always reports all pages, and a
                        // write error reaches the callback as onWriteFailed.
                        new FileOutputStream(file.getFileDescriptor()).write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                            + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
                        callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
                    } catch (IOException e) {
                        callback.onWriteFailed(e.toString());
                    }
                }
            };
        }

        static void script(WebView view, String script, ValueCallback<String> callback) {
            Matcher document = DOCUMENT.matcher(script);
            if (document.find()) documents.put(view, document.group(1));
            Matcher register = REGISTER.matcher(script);
            if (register.find()) registerRequest = register.group(1);
            String shown = script.strip().lines().findFirst().orElse("");
            if (shown.length() > 100 || script.strip().contains("\n")) shown = shown.substring(0, Math.min(100, shown.length())) + "... (" + script.length() + " chars)";
            events.add("script " + name(view) + ": " + shown + (callback != null ? "  (awaits an answer)" : ""));
            scripts.add(script);
            if (callback != null) answers.add(callback);
        }
    }

    public static SigningInfo signing(Signature... signers) {
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(signers);
        return signing;
    }

    /** The device's package manager reads an APK's signers, which Robolectric's cannot (its StrictJarFile reads no entry). */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class Packages extends ShadowApplicationPackageManager {
        @Implementation
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            // The signing flag is stripped before asking Robolectric's package manager, so the
            // signers are read only by the code below and not by the superclass.
            PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNING_CERTIFICATES);
            if (info == null || (flags & PackageManager.GET_SIGNING_CERTIFICATES) == 0) return info;
            Set<Signature> signers = new LinkedHashSet<>();
            // Only JAR signatures are read here. An APK signed only with APK Signature Scheme v2
            // or later has unsigned entries in this check and gives null, where a device would
            // accept it and report its signer.
            try (JarFile jar = new JarFile(path, true)) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    // If the archive has no entries outside META-INF, the loop never rejects it,
                    // and it comes back with an empty signer list instead of being refused.
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                    // The JDK checks an entry's signature as it is read; an unsigned entry fails the APK.
                    jar.getInputStream(entry).readAllBytes();
                    if (entry.getCodeSigners() == null) return null;
                    // Each signer adds only the first certificate of its chain. The LinkedHashSet
                    // keeps one copy of each certificate, in the order first seen, so many entries
                    // signed alike yield one Signature.
                    for (CodeSigner signer : entry.getCodeSigners()) signers.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                }
            } catch (IOException | GeneralSecurityException | SecurityException e) {
                return null;
            }
            info.signingInfo = signing(signers.toArray(new Signature[0]));
            return info;
        }
    }

    /** A JS dialog's result: its cancel reaches the page as on a device (Robolectric's only records it). */
    @Implements(JsResult.class)
    public static class Answer {
    }

    /** The WebView's reading of a file chooser's result (Robolectric has no WebView provider for it). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class Chooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** The print spooler: lays out and writes the document to a file in the folder, then finishes the job. */
    @Implements(PrintManager.class)
    public static class Spooler {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Unlike the platform, no print dialog is shown: the document goes straight to
            // print-N.pdf in folder, where N counts this run's print calls from 1.
            File file = new File(folder, "print-" + ++prints + ".pdf");
            PrintAttributes.MediaSize size = attributes != null ? attributes.getMediaSize() : null;
            events.add("print: " + name + (size != null ? " (" + size.getWidthMils() + " x " + size.getHeightMils() + " mils)" : ""));
            // The job runs on a later turn of the main looper, so print() returns before any
            // adapter method is called. settle() must run for the file to appear.
            new Handler(Looper.getMainLooper()).post(() -> {
                CancellationSignal signal = new CancellationSignal();
                adapter.onStart();
                // The layout and write callbacks passed here have empty bodies, so their results,
                // including a write failure, are dropped. Writing also starts right after onLayout
                // returns instead of waiting for onLayoutFinished as a real spooler does.
                adapter.onLayout(null, attributes != null ? attributes : new PrintAttributes.Builder().build(), signal,
                    new PrintDocumentAdapter.LayoutResultCallback() {}, new Bundle());
                try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, signal, new PrintDocumentAdapter.WriteResultCallback() {});
                } catch (IOException e) {
                    events.add("print failed: " + e);
                }
                adapter.onFinish();
            });
            // The caller always gets null, which the platform returns only when printing fails, so
            // no job state can be read afterward.
            return null;
        }
    }
}
