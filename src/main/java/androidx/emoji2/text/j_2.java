package androidx.emoji2.text;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.WebView;

import app.listener.DownloadFinishedTask;
import app.listener.DownloadSession;
import app.listener.NavigationWebViewClient;
import app.listener.PageVisualStateCallback;
import com.syvirel.technician.MainActivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * R8-merged Runnable: one class running unrelated lambdas by kind.
 */
public final class j_2 implements Runnable {
    /**
     * a picks the case; b, c and d are that case's operands. Note that the constructor takes kind
     * last.
     */
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public j_2(Object first, Object second, Object third, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override
    public final void run() {
        switch (a) {
            case 1: {
                // The host of a load that went on during the check is now verified. A page that
                // already became visible was refused while its host was unknown, so it is taken
                // through the steps of a drawn page now; a later commit passes on its own.
                NavigationWebViewClient client = (NavigationWebViewClient) b;
                String url = (String) c;
                WebView view = (WebView) d;
                MainActivity activity = client.activity;
                // All of these must still hold once this runs: the view is current, the key and
                // state 1 (loading) are unchanged, and the URL is the committed one. Otherwise the
                // steps would apply to a later page.
                if (activity.isCurrentView(view) && activity.navigationState.matchesKey(url)
                        && activity.navigationState.state == 1 && url.equals(client.committedUrl)) {
                    // Read once and passed both to the request and to the callback, so the two
                    // carry the same token.
                    long token = activity.navigationState.token;
                    view.postVisualStateCallback(token, new PageVisualStateCallback(client, view, token, url, 3));
                }
                break;
            }
            case 2: {
                // Worker thread: the downloadBlob bytes go to the document picked in save-as; a
                // failed write removes the document, as the link download does.
                DownloadSession session = (DownloadSession) b;
                Uri uri = (Uri) c;
                ContentResolver resolver = session.activity.getContentResolver();
                boolean saved = false;
                try {
                    try (OutputStream output = resolver.openOutputStream(uri)) {
                        // A null stream is turned into a failure, so the document is deleted like
                        // after any other failed write.
                        if (output == null) {
                            throw new IOException("destination unavailable");
                        }
                        output.write((byte[]) d);
                    }
                    // Set only after the stream has closed, so a failure while closing also counts
                    // as not saved.
                    saved = true;
                } catch (Exception failed) {
                    try {
                        // A failed delete is ignored; the result is still posted.
                        DocumentsContract.deleteDocument(resolver, uri);
                    } catch (Exception ignored) {
                    }
                }
                // Posted to the UI thread on every outcome, saved or not.
                session.activity.runOnUiThread(new DownloadFinishedTask(session, saved, 1));
                break;
            }
            default:
                break;
        }
    }
}
