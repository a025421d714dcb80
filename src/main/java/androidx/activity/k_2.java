/*
 * Collects many small deferred jobs in one Runnable. The int given to the constructor picks a
 * branch of run, and the Object is cast to whatever type that branch needs, so a caller must pair
 * the two or run throws ClassCastException. The branches run an executor's pending runnable, build
 * emoji metadata from a fetched font and report it, send process-wide pause and stop events, and
 * shut down or clean up pooled web views. Others cancel or reset UI helpers, save a joined string
 * list to preferences and time out a service intent.
 */
package androidx.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.listener.WebViewRecord;
import app.listener.LoadingSpinner;
import app.listener.PrintDocumentAdapterWrapper;
import app.listener.WebViewPool;
import app.listener.WebViewStateController;
import support.EmojiLoadCallback;
import config.ConfigHolder;
import emoji.TypefaceConfig;
import files.FileChooserUtils;
import fontio.FontFileUtils;
import fonts.FontRequestResult;
import listeners.TaskListener;
import app.persistence.TaskQueue;
import sources.TaskSource;
import support.EmojiMetadataRepo;
import support.PrefsWriteState;
import support.ServiceIntentTask;
import typeface.TypefaceBuilder;

import java.nio.MappedByteBuffer;

public final class k_2 implements Runnable {
    /**
     * Branch selector for run: 0 to 12 pick their own case, and any other value falls to the
     * default.
     */
    public final int b;
    public final Object c;

    public k_2(int i, Object o) {
        b = i;
        c = o;
    }

    // Writes the queued items back to the preferences, each followed by the separator.
    private final void a() {
        PrefsWriteState state = (PrefsWriteState) this.c;
        // Locking the items list makes code that locks the same list wait, so the saved string is
        // a consistent snapshot.
        synchronized (state.items) {
            SharedPreferences.Editor editor = state.prefs.edit();
            String key = state.key;
            // With items a and b and separator ',' the stored value is 'a,b,' because the
            // separator also follows the last item; an empty list stores an empty string.
            StringBuilder builder = new StringBuilder();
            for (String item : state.items) {
                builder.append(item);
                builder.append(state.separator);
            }
            // commit writes synchronously, so the calling thread waits for the write.
            editor.putString(key, builder.toString()).commit();
            return;
        }
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                {
                    // Runs the pending runnable that l_2.execute stored and then clears it; l_2
                    // posts this case on the next animation frame.
                    l_2 executor = (l_2) this.c;
                    Runnable runnable = executor.currentRunnable;
                    if (runnable != null) {
                        runnable.run();
                        executor.currentRunnable = null;
                    }
                    return;
                }
            case 1:
                r_2.b((r_2) this.c);
                return;
            case 2:
                {
                    // Fetches the emoji font and builds metadata on the calling thread, reporting
                    // to the loader's callback under mLock; if the callback is already null,
                    // nothing is fetched.
                    androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) this.c;
                    Object lock = loader.mLock;
                    synchronized (lock) {
                        if (loader.mCallback == null) {
                            return;
                        }
                    }
                    try {
                        FontRequestResult font = loader.retrieveFontInfo();
                        int statusCode = font.statusCode;
                        if (statusCode == 2) {
                            Object waitLock = loader.mLock;
                            synchronized (waitLock) {}
                        }
                        // Any status other than 0 becomes a RuntimeException that the outer catch
                        // passes to onFailed.
                        if (statusCode != 0) {
                            throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
                        }
                        EmojiMetadataRepo repo;
                        // Trace sections nest and each is ended once on every path: the inner
                        // catch ends the metadata section, the outer catch ends the typeface
                        // section, and a normal run ends the inner one and then the outer one.
                        try {
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            TypefaceConfig helper = loader.mFontProviderHelper;
                            Context context = loader.mContext;
                            helper.getClass();
                            FontRequestResult[] fonts = {font};
                            Typeface typeface = TypefaceBuilder.impl.createFromFontInfo(context, fonts, 0);
                            MappedByteBuffer buffer = FontFileUtils.mmap(loader.mContext, font.uri);
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                repo = new EmojiMetadataRepo(typeface, FileChooserUtils.readMetadata(buffer));
                            } catch (Throwable inner) {
                                Trace.endSection();
                                throw inner;
                            }
                            Trace.endSection();
                        } catch (Throwable outer) {
                            Trace.endSection();
                            throw outer;
                        }
                        Trace.endSection();
                        // The callback is read again under the lock instead of reusing the first
                        // check, so one cleared in the meantime is not called.
                        synchronized (loader.mLock) {
                            EmojiLoadCallback callback = loader.mCallback;
                            if (callback != null) {
                                callback.onLoaded(repo);
                            }
                        }
                        loader.cleanUp();
                    } catch (Throwable error) {
                        synchronized (loader.mLock) {
                            EmojiLoadCallback callback = loader.mCallback;
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                        loader.cleanUp();
                    }
                    return;
                }
            case 3:
                {
                    // Sends the delayed pause and stop events once nothing is resumed or started.
                    ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.c;
                    LifecycleRegistry registry = owner.registry;
                    // With both counters at 0 this sends ON_PAUSE and then ON_STOP; stop also
                    // needs pauseSent, set here or by an earlier run, so resumedCounter 0 with
                    // startedCounter 1 sends only ON_PAUSE.
                    if (owner.resumedCounter == 0) {
                        owner.pauseSent = true;
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (owner.startedCounter == 0 && owner.pauseSent) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        owner.stopSent = true;
                    }
                    return;
                }
            case 4:
                ((g3.v_2) this.c).cancel();
                return;
            case 5:
                ((WebViewPool) this.c).shutdown();
                return;
            case 6:
                {
                    // Shuts the pool down only if this record is still in its suspendQueue;
                    // otherwise the pool keeps running.
                    WebViewRecord view = (WebViewRecord) this.c;
                    WebViewPool pool = view.pool;
                    if (pool.suspendQueue.contains(view)) {
                        pool.shutdown();
                    }
                    return;
                }
            case 7:
                {
                    // Both fields are cleared before acting, so a repeated run finds a null view
                    // and does nothing. A stored command runs in place of destroying the view, and
                    // without one the view is destroyed through WebViewPool.
                    WebViewStateController controller = (WebViewStateController) this.c;
                    WebView webView = (WebView) controller.owner;
                    Runnable command = (Runnable) controller.registry;
                    controller.owner = null;
                    controller.registry = null;
                    if (webView != null) {
                        if (command == null) {
                            WebViewPool.destroyWebView(webView);
                        } else {
                            command.run();
                        }
                    }
                    return;
                }
            case 8:
                ((PrintDocumentAdapterWrapper) this.c).owner.printSession.cancel();
                return;
            case 9:
                ((LoadingSpinner) this.c).reset();
                return;
            case 10:
                a();
                return;
            case 11:
                {
                    // Logs a timeout warning with the intent's action and completes the task's
                    // completion with a null result.
                    ServiceIntentTask task = (ServiceIntentTask) this.c;
                    Log.w("FirebaseMessaging",
                            "Service took too long to process intent: " + task.intent.getAction() + " finishing.");
                    task.completion.trySetResult(null);
                    return;
                }
            case 12:
                {
                    g3.v_2 repo = (g3.v_2) this.c;
                    // The field e is cast to TaskSource and then to TaskQueue, so it must be both
                    // at runtime; the new TaskListener of kind 8 wraps the same object.
                    TaskSource source = (TaskSource) repo.e;
                    TaskListener listener = new TaskListener(8, repo);
                    ((TaskQueue) source).enqueue(listener);
                    return;
                }
            default:
                {
                    ((ConfigHolder) this.c).getClass();
                    return;
                }
        }
    }
}
