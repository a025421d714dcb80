/*
 * Holds the state for downloading an update APK and decides whether the file may be installed. Its
 * volatile fields share the connection, cancel flag, running flag and generation across threads.
 * isVerifiedApk accepts a file only if all of these hold: it matches the release size and SHA-256;
 * it is an archive of this package; its version code equals the release's and is above the
 * installed one; and its single signer's certificate hash equals both the release value and the
 * installed app's signer.
 */
package app.listener;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvirel.technician.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Future;

public final class UpdateInstaller {
	public final MainActivity activity;
	public final UpdatePrompter prompter;
	public volatile HttpURLConnection connection;
	public volatile boolean cancelled;
	public volatile boolean running;
	public volatile int generation;
	public Future<?> downloadTask;

	public UpdateInstaller(MainActivity activity, UpdatePrompter prompter) {
		this.activity = activity;
		this.prompter = prompter;
	}

	public static String toHex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		// Masking with 0xff maps a signed byte to 0–255, so -1 prints "ff" rather than "ffffffff".
		// Locale.ROOT keeps the digits ASCII.
		for (byte value : bytes) text.append(String.format(Locale.ROOT, "%02x", value & 0xff));
		return text.toString();
	}

	/**
	 * Bumping generation and disconnecting the live connection is how cancel interrupts a download
	 * that is blocked mid-read.
	 */
	public final void cancel() {
		generation++;
		HttpURLConnection current = connection;
		if (current != null) current.disconnect();
	}

	public final boolean isVerifiedApk(File file, ReleaseInfo release) {
		Context context = activity;
		try {
			if (!file.isFile() || file.length() != release.bytes) return false;
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			try (FileInputStream input = new FileInputStream(file)) {
				byte[] buffer = new byte[32768];
				int count;
				while ((count = input.read(buffer)) != -1) digest.update(buffer, 0, count);
			}
			// digest() also resets the MessageDigest, so the same instance is reused below to hash
			// the signer certificates.
			if (!release.sha256.equals(toHex(digest.digest()))) return false;
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)
				|| archive.getLongVersionCode() != release.versionCode
				|| archive.getLongVersionCode() <= installed.getLongVersionCode()
				|| archive.signingInfo == null || installed.signingInfo == null
				|| archive.signingInfo.getApkContentsSigners().length != 1
				|| installed.signingInfo.getApkContentsSigners().length != 1) return false;
			String archiveSigner = toHex(digest.digest(archive.signingInfo.getApkContentsSigners()[0].toByteArray()));
			String installedSigner = toHex(digest.digest(installed.signingInfo.getApkContentsSigners()[0].toByteArray()));
			return release.certificateSha256.equals(archiveSigner) && installedSigner.equals(archiveSigner);
		} catch (Exception exception) {
			return false;
		}
	}
}
