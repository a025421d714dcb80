/*
 * Parses an update description in JSON. It gives either an unavailable result with zero and empty
 * fields, or a release whose version numbers, version name, hashes, size and download URL have all
 * passed strict checks. A failed check throws IllegalArgumentException with a short reason word. A
 * missing or wrongly typed field throws JSONException.
 */
package app.listener;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReleaseInfo {
	public final boolean available;
	public final int versionCode;
	public final int minimumSupported;
	public final String versionName;
	public final String sha256;
	public final String certificateSha256;
	public final String downloadUrl;
	public final long bytes;

	public ReleaseInfo(boolean available, int versionCode, int minimumSupported, String versionName,
			String sha256, String certificateSha256, String downloadUrl, long bytes) {
		this.available = available;
		this.versionCode = versionCode;
		this.minimumSupported = minimumSupported;
		this.versionName = versionName;
		this.sha256 = sha256;
		this.certificateSha256 = certificateSha256;
		this.downloadUrl = downloadUrl;
		this.bytes = bytes;
	}

	public static int readVersionField(JSONObject json, String name) throws JSONException {
		// Only Integer or Long values pass, so a fraction like 3.5 or the string "3" is rejected
		// rather than coerced as getInt would.
		Object value = json.get(name);
		if (!(value instanceof Integer) && !(value instanceof Long)) throw new IllegalArgumentException("integer");
		long number = ((Number) value).longValue();
		// The range 1 to 2,100,000,000 fits in an int, so the cast cannot overflow. A value like
		// 3000000000 arrives as a Long and is rejected.
		if (number < 1 || number > 2_100_000_000) throw new IllegalArgumentException("range");
		return (int) number;
	}

	public static ReleaseInfo parse(String text) throws URISyntaxException, JSONException {
		JSONObject json = new JSONObject(text);
		if (json.getInt("schema") != 1
			|| !"website".equals(json.getString("channel")))
			throw new IllegalArgumentException("schema");
		if (!json.getBoolean("available"))
			return new ReleaseInfo(false, 0, 0, "", "", "", "", 0);
		int versionCode = readVersionField(json, "version_code");
		int minimumSupported = readVersionField(json, "minimum_supported");
		String versionName = json.getString("version_name");
		String certificateSha256 = json.getString("certificate_sha256");
		if (!"com.example.technician".equals(json.getString("package"))
			|| versionCode < 1 || versionCode > 2_100_000_000 || minimumSupported < 1 || minimumSupported > versionCode
			|| versionName.length() > 64 || !versionName.matches("[0-9]+\\.[0-9]+\\.[0-9]+(?:[-.][a-zA-Z0-9.-]+)?")
			|| !certificateSha256.matches("[a-f0-9]{64}"))
			throw new IllegalArgumentException("release");
		String sha256 = json.getString("sha256");
		String downloadUrl = json.getString("download_url");
		long bytes = json.getLong("bytes");
		URI uri = new URI(downloadUrl);
		// The size must be 1 to 134,217,728 bytes (128 MiB). The raw path must be exactly
		// /android/download/ followed by the version code and the sha256, so version 42 with hash
		// h needs "/android/download/42/h".
		if (!sha256.matches("[a-f0-9]{64}") || bytes < 1 || bytes > 134_217_728L
			|| !"https".equals(uri.getScheme()) || !"downloads.example".equals(uri.getHost())
			|| uri.getPort() != -1 || uri.getRawUserInfo() != null || uri.getRawQuery() != null
			|| uri.getRawFragment() != null || !("/android/download/" + versionCode + "/" + sha256).equals(uri.getRawPath()))
			throw new IllegalArgumentException("artifact");
		return new ReleaseInfo(true, versionCode, minimumSupported, versionName, sha256, certificateSha256, downloadUrl, bytes);
	}
}
