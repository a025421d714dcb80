/*
 * Checks the update policy rules. ReleaseInfo.parse must accept a full valid policy or a bare
 * unavailable one, and must reject a policy where any one field has a bad value.
 * UpdateInstaller.isVerifiedApk must accept the fixture package only when its size, digest,
 * version and signer certificate all match the release. policy() builds a fresh valid policy on
 * each call, so each bad case changes exactly one field of an otherwise good policy. The verdict
 * flips from false to true between the two signedBy calls, which shows that the chosen signer is
 * part of the check.
 */
package com.syvirel.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.listener.ReleaseInfo;
import app.listener.UpdateInstaller;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;

/** ReleaseInfo.parse and UpdateInstaller.isVerifiedApk. */
public class ReleaseRulesTest extends AppRun {
    /**
     * Each constant is 64 lowercase hex characters, the length of a SHA-256 digest. They are well
     * formed but are not the digest of any fixture file.
     */
    static final String SHA = "ab".repeat(32), CERT = "cd".repeat(32);

    /**
     * The version code 39 is repeated in the download_url path, and minimum_supported 38 is below
     * it. Both facts matter because the bad cases break exactly these links.
     */
    static JSONObject policy() throws Exception {
        return new JSONObject().put("schema", 1).put("channel", "website").put("available", true).put("version_code", 39)
            .put("minimum_supported", 38).put("version_name", "0.8.29-rc.1").put("package", "com.example.technician")
            .put("certificate_sha256", CERT).put("sha256", SHA).put("bytes", 21683)
            .put("download_url", "https://downloads.example/android/download/39/" + SHA);
    }

    @Test
    public void parseTakesAValidOrUnavailablePolicy() throws Exception {
        ReleaseInfo release = ReleaseInfo.parse(policy().toString());
        assertTrue(release.available);
        assertEquals(39, release.versionCode);
        assertEquals(38, release.minimumSupported);
        assertEquals("https://downloads.example/android/download/39/" + SHA, release.downloadUrl);
        // org.json reads unquoted keys and single-quoted strings. When available is false, parse
        // accepts a policy that has only schema, channel and available.
        assertFalse(ReleaseInfo.parse("{schema:1,channel:'website',available:false}").available);
    }

    @Test
    public void parseRefusesEachBadField() throws Exception {
        // Integer fields reject a fraction and a string. The version code 2,100,000,001 and a byte
        // count of 134,217,729 (128 MiB plus one) are both refused, so the size limit is at or
        // below 128 MiB. A minimum of 40 is above the version code 39 and fails. Both names fail:
        // "0.8" has two parts, and the other carries a 60-letter suffix. Uppercase hex fails, and
        // so does a 62-character digest. URLs must be https on the expected host, with no explicit
        // port, user info, query or fragment, and their path version must equal version_code.
        Object[][] bad = {{"schema", 2}, {"channel", "beta"}, {"package", "com.syvirel.other"}, {"version_code", 39.5},
            {"version_code", "39"}, {"version_code", 0}, {"version_code", 2_100_000_001L}, {"minimum_supported", 40},
            {"version_name", "0.8"}, {"version_name", "1.2.3-" + "a".repeat(60)}, {"certificate_sha256", CERT.toUpperCase()},
            {"sha256", SHA.substring(2)}, {"bytes", 0}, {"bytes", 134_217_729L},
            {"download_url", "http://downloads.example/android/download/39/" + SHA},
            {"download_url", "https://tech.portal.example/android/download/39/" + SHA},
            {"download_url", "https://downloads.example:443/android/download/39/" + SHA},
            {"download_url", "https://u@downloads.example/android/download/39/" + SHA},
            {"download_url", "https://downloads.example/android/download/39/" + SHA + "?x=1"},
            {"download_url", "https://downloads.example/android/download/39/" + SHA + "#x"},
            {"download_url", "https://downloads.example/android/download/38/" + SHA}};
        for (Object[] field : bad) {
            // put replaces the one key in a fresh policy. The JSON text doubles as the assertion
            // message, so a failing case shows which policy passed.
            String text = policy().put((String) field[0], field[1]).toString();
            assertThrows(text, IllegalArgumentException.class, () -> ReleaseInfo.parse(text));
        }
    }

    @Test
    public void onlyTheWholeNewerApkFromTheInstalledSignerIsVerified() throws Exception {
        start();
        File apk = portalFile("update.apk");
        // The expected digest and certificate are computed from the fixture files. This makes the
        // release below describe this exact package.
        String sha = UpdateInstaller.toHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath())));
        String cert = UpdateInstaller.toHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(portalFile("signer.der").toPath())));
        UpdateInstaller installer = app.updatePrompter.updateFetcher;
        // With server.cer the package fails even though all release fields match. With signer.der
        // the same release passes.
        signedBy("server.cer");
        assertFalse(installer.isVerifiedApk(apk, release(39, sha, cert, apk.length())));
        signedBy("signer.der");
        assertTrue(installer.isVerifiedApk(apk, release(39, sha, cert, apk.length())));
        // Each following case changes one value from the passing call: one extra byte, a foreign
        // digest, version 40, a foreign certificate, or a file that does not exist.
        assertFalse(installer.isVerifiedApk(apk, release(39, sha, cert, apk.length() + 1)));
        assertFalse(installer.isVerifiedApk(apk, release(39, SHA, cert, apk.length())));
        assertFalse(installer.isVerifiedApk(apk, release(40, sha, cert, apk.length())));
        assertFalse(installer.isVerifiedApk(apk, release(39, sha, CERT, apk.length())));
        assertFalse(installer.isVerifiedApk(new File(apk.getPath() + ".missing"), release(39, sha, cert, apk.length())));
    }

    /**
     * Builds a ReleaseInfo through the constructor, so none of parse's field checks run. The URL
     * is built from the same version and digest so that its path always agrees with them.
     */
    static ReleaseInfo release(int version, String sha, String cert, long bytes) {
        return new ReleaseInfo(true, version, 1, "0.8.29", sha, cert, "https://downloads.example/android/download/" + version + "/" + sha, bytes);
    }
}
