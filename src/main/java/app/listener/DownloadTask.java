/*
 * Runs one of two background jobs, chosen by mode. Mode 0 decides whether a WebView that was
 * replaced can go into the history cache. Mode 1 streams a same-host HTTP download into a content
 * URI. The shared fields are reused per mode: owner holds the activity or the session, extra the
 * restored view or the cookies, and target the previous view or the output URI. A download reports
 * to the UI thread through a DownloadFinishedTask whether or not the copy completed, and a failed
 * copy deletes the partly written document.
 */
package app.listener;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final String originUrl;
    public final Object extra;
    public final Object target;

    /**
     * Cookies may be null and are then not sent; output must be a document the activity's content
     * resolver can open for writing.
     */
    public DownloadTask(DownloadSession session, String url, String cookies, Uri output) {
        this.mode = 1;
        this.owner = session;
        this.originUrl = url;
        this.extra = cookies;
        this.target = output;
    }

    /**
     * Page-swap mode; the previous WebView is either handed to the cache or destroyed, never left
     * alive.
     */
    public DownloadTask(MainActivity activity, WebView restoredView, String context, WebView previousView) {
        this.mode = 0;
        this.owner = activity;
        this.extra = restoredView;
        this.originUrl = context;
        this.target = previousView;
    }

    @Override
    public final void run() {
        // Any mode other than 0 is treated as a download, so only the constructor used decides
        // which branch runs.
        switch (mode) {
            case 0: {
                // The restored view and context captured when the task was built are checked
                // against the activity's state at run time.
                MainActivity activity = (MainActivity) owner;
                WebView restoredView = (WebView) extra;
                String context = originUrl;
                WebView previousView = (WebView) target;
                // The previous view is kept only if the restored view is still current and active,
                // the bridge is ready, the context still matches and the cache accepts it; any failed
                // check destroys it.
                if (!activity.isCurrentView(restoredView)
                        || !activity.isPageActive(restoredView)
                        || !activity.bridgeReady
                        || !context.equals(activity.navigationContext)
                        || !activity.historyStack.cacheView(previousView)) {
                    // Short-circuiting means cacheView is only tried after every other check
                    // passes, and a false result from it also lands here.
                    WebViewPool.destroyWebView(previousView);
                }
                break;
            }
            default: {
                DownloadSession session = (DownloadSession) owner;
                String originUrl = this.originUrl;
                String cookies = (String) extra;
                Uri output = (Uri) target;
                MainActivity activity = session.activity;
                HttpURLConnection connection = null;
                // currentUrl moves with each redirect while originUrl stays fixed as the host
                // every hop is compared against.
                String currentUrl = originUrl;
                boolean complete = false;
                // Up to five redirects are followed, each checked against the original host.
                for (int i = 0; i < 5; i++) {
                    try {
                        if (!WorkspaceHosts.sameHost(originUrl, currentUrl)) {
                            throw new SecurityException("Cross-origin download");
                        }
                        connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                        // Redirects are followed by hand so each Location is checked by sameHost
                        // before it is requested.
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        if (cookies != null) {
                            connection.setRequestProperty("Cookie", cookies);
                        }

                        int responseCode = connection.getResponseCode();
                        if (responseCode >= 300 && responseCode < 400) {
                            URL nextUrl = new URL(new URL(currentUrl), connection.getHeaderField("Location"));
                            currentUrl = nextUrl.toString();
                            // The next pass opens a fresh connection for the new URL.
                            connection.disconnect();
                            continue;
                        }

                        // An HTML body is refused as well as any non-200 code, so a page served in
                        // place of the file is not saved; String.valueOf turns a missing content
                        // type into "null", which passes.
                        if (responseCode != HttpURLConnection.HTTP_OK || String.valueOf(connection.getContentType()).contains("text/html")) {
                            throw new IllegalStateException("Download unavailable");
                        }

                        try (InputStream inputStream = connection.getInputStream();
                             OutputStream outputStream = activity.getContentResolver().openOutputStream(output)) {
                            // A provider may return null instead of a stream, and that is handled
                            // like any other failure.
                            if (outputStream == null) {
                                throw new IllegalStateException("Destination unavailable");
                            }
                            byte[] buffer = new byte[8192];
                            long bytesCopied = 0L;
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                bytesCopied += bytesRead;
                                // The cap is checked before each write, so at most 41,943,040
                                // bytes reach the output; a larger body stops mid-copy and is
                                // deleted afterwards.
                                if (bytesCopied > 40L * 1024L * 1024L) {
                                    throw new IllegalStateException("Download too large");
                                }
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            complete = true;
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Reached after a final response or after any exception, which the catch
                    // swallows; only redirects skip this break, and five redirects in a row end
                    // the loop with complete still false.
                    break;
                }
                // Any failure, including a used-up redirect budget, removes the output document,
                // and a failed delete is ignored.
                if (!complete) {
                    try {
                        DocumentsContract.deleteDocument(activity.getContentResolver(), output);
                    } catch (Exception ignored) {
                    }
                }
                // The outcome always goes back on the UI thread, together with the session,
                // whether or not the copy completed.
                activity.runOnUiThread(new DownloadFinishedTask(session, complete, 0));
            }
        }
    }
}
