/*
 * Bundles several deferred jobs, chosen by the constructor's last argument, each reading a target,
 * an int code and an argument. They deliver or park an activity result by request code, report a
 * failed IntentSender launch as a result, download and install an app update, and forward data to
 * a dispatcher. The update runs in two steps. Case 2 does blocking network and file work, then
 * posts case 3 through runOnUiThread with the same request id. That way the installer opens only
 * if that request is still current.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.listener.PendingChangeSupplier;
import app.listener.ProgressConsumer;
import app.listener.ReleaseInfo;
import app.listener.UpdateInstaller;
import app.listener.UpdateMessageTask;
import app.listener.UpdatePrompter;
import support.EmojiLoadCallback;
import dispatch.ResultDispatcher;
import holders.ResultHolder;
import c.b_2;
import result.ActivityResultEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public final class m_2 implements Runnable {
    public final int b;
    public final Object c;
    /**
     * Request code or request id, depending on the case.
     */
    public final int d;
    public final Object e;

    public m_2(Object target, int requestCode, Object argument, int kind) {
        b = kind;
        c = target;
        d = requestCode;
        e = argument;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                {
                    // An unknown request code drops the result. With no callback registered for
                    // the key, the value is parked in parsedPendingResults and any raw pending
                    // result is removed. Otherwise the value is delivered only if the key is
                    // removed from launchedKeys, so one launch yields at most one delivery.
                    n_2 registry = (n_2) c;
                    int requestCode = d;
                    Serializable value = (Serializable) ((ResultHolder) this.e).value;
                    String key = registry.rcToKey.get(requestCode);
                    if (key != null) {
                        ActivityResultEntry entry = registry.keyToCallback.get(key);
                        if ((entry != null ? entry.callback : null) == null) {
                            registry.pendingResults.remove(key);
                            registry.parsedPendingResults.put(key, value);
                        } else {
                            b_2 callback = entry.callback;
                            if (registry.launchedKeys.remove(key)) {
                                callback.b(value);
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    n_2 registry = (n_2) c;
                    int requestCode = d;
                    IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.e;
                    // Result code 0 is Activity.RESULT_CANCELED; the exception travels as an extra
                    // under the sender-request action, so the caller gets it through the usual
                    // result path.
                    registry.dispatchResult(requestCode, 0,
                            new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                    return;
                }
            case 2:
                {
                    // Downloads the release into a partial file, verifies it and hands it on for installing.
                    UpdateInstaller installer = (UpdateInstaller) c;
                    int requestId = d;
                    ReleaseInfo release = (ReleaseInfo) this.e;
                    File partial = null;
                    try {
                        // generation marks the newest request; a cancelled installer or an older
                        // id stops here, and the catch stays silent for it because it checks the
                        // same condition.
                        if (installer.cancelled || requestId != installer.generation) {
                            throw new InterruptedException();
                        }
                        File dir = new File(installer.activity.getCacheDir(), "verified-updates");
                        if (!dir.isDirectory() && !dir.mkdir()) {
                            throw new IllegalStateException("directory");
                        }
                        File artifact = new File(dir, "release.apk");
                        partial = new File(dir, "release.partial");
                        // A partial file left by an earlier attempt is removed so the download
                        // starts empty.
                        if (partial.exists() && !partial.delete()) {
                            throw new IllegalStateException("partial");
                        }
                        // A release.apk that already verifies is reused with no network request.
                        if (!installer.isVerifiedApk(artifact, release)) {
                            if (artifact.exists() && !artifact.delete()) {
                                throw new IllegalStateException("old artifact");
                            }
                            long startTime = System.nanoTime();
                            installer.connection = (HttpURLConnection) new URL(release.downloadUrl).openConnection();
                            // Redirects are not followed, so a redirecting URL fails the 200
                            // check.
                            installer.connection.setInstanceFollowRedirects(false);
                            installer.connection.setConnectTimeout(10000);
                            installer.connection.setReadTimeout(15000);
                            // Identity encoding keeps the body uncompressed, so its length can
                            // match release.bytes: a 5,000,000-byte release needs status 200 and a
                            // Content-Length of exactly 5,000,000.
                            installer.connection.setRequestProperty("Accept-Encoding", "identity");
                            if (installer.connection.getResponseCode() != HttpURLConnection.HTTP_OK
                                    || installer.connection.getContentLengthLong() != release.bytes) {
                                throw new IllegalStateException("response");
                            }
                            try (InputStream input = installer.connection.getInputStream();
                                 FileOutputStream output = new FileOutputStream(partial)) {
                                long expectedBytes = release.bytes;
                                PendingChangeSupplier onProgress = new PendingChangeSupplier(installer, requestId);
                                UpdatePrompter prompter = installer.prompter;
                                EmojiLoadCallback.copyWithProgress(input, output, expectedBytes, startTime, onProgress,
                                        new ProgressConsumer(prompter));
                                // Syncing forces the bytes to storage before the file is verified
                                // and renamed.
                                output.getFD().sync();
                            }
                            // The partial file is renamed to release.apk only after it verifies;
                            // if either step fails, the finally block deletes it.
                            if (!installer.isVerifiedApk(partial, release) || !partial.renameTo(artifact)) {
                                throw new IllegalStateException("verification");
                            }
                        }
                        if (!installer.isVerifiedApk(artifact, release)) {
                            throw new IllegalStateException("verification");
                        }
                        // Installing continues as case 3 on the UI thread with the same request
                        // id.
                        installer.activity.runOnUiThread(new m_2(installer, requestId, artifact, 3));
                    } catch (Exception failure) {
                        if (!installer.cancelled && requestId == installer.generation) {
                            UpdatePrompter prompter = installer.prompter;
                            prompter.activity.runOnUiThread(new UpdateMessageTask(prompter, 2));
                        }
                    } finally {
                        // Runs on every path: the connection is closed and cleared, a leftover
                        // partial file is deleted and running is reset.
                        if (installer.connection != null) {
                            installer.connection.disconnect();
                            installer.connection = null;
                        }
                        if (partial != null && partial.exists()) {
                            partial.delete();
                        }
                        installer.running = false;
                    }
                    return;
                }
            case 3:
                {
                    UpdateInstaller installer = (UpdateInstaller) c;
                    int requestId = d;
                    File apk = (File) this.e;
                    // The staleness check is repeated because a cancel or a newer request can come
                    // after case 2 posted this.
                    if (!installer.cancelled && requestId == installer.generation) {
                        // Without install permission, only UpdateMessageTask kind 3 is posted.
                        // With it, the APK is shared through FileProvider under authority
                        // packageName plus '.updates' with read permission, and kind 3 follows;
                        // any exception posts kind 2 instead.
                        if (!installer.activity.getPackageManager().canRequestPackageInstalls()) {
                            UpdatePrompter prompter = installer.prompter;
                            prompter.activity.runOnUiThread(new UpdateMessageTask(prompter, 3));
                        } else {
                            try {
                                Uri uri = FileProvider.getUriForFile(installer.activity,
                                        installer.activity.getPackageName() + ".updates", apk);
                                installer.activity.startActivity(new Intent("android.intent.action.VIEW")
                                        .setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                UpdatePrompter prompter = installer.prompter;
                                prompter.activity.runOnUiThread(new UpdateMessageTask(prompter, 3));
                            } catch (Exception failure) {
                                UpdatePrompter prompter = installer.prompter;
                                prompter.activity.runOnUiThread(new UpdateMessageTask(prompter, 2));
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    // Passes the index and data on to the dispatcher's target unchanged.
                    ResultDispatcher dispatcher = (ResultDispatcher) c;
                    int index = d;
                    Object data = this.e;
                    dispatcher.target.dispatch(index, data);
                    return;
                }
        }
    }
}
