#!/usr/bin/env bash
# Makes the portal stand-in's files into OUTDIR: hosts (for -Djdk.net.hosts.file), the server's key store,
# truststore.jks (password changeit) trusting it, a copy of portal.properties, and the update APK (this app
# with a higher version, built with aapt and signed with jarsigner). Each file is made only when missing.
# Usage: prepare.sh OUTDIR
set -euo pipefail
out=${1:?usage: prepare.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
pass=changeit
version_code=39
version_name=0.8.29
mkdir -p "$out"
cmp -s "$here/portal.properties" "$out/portal.properties" || cp "$here/portal.properties" "$out/portal.properties"
workspaces=$(sed -n 's/^workspaces=//p' "$here/portal.properties" | tr ',' ' ')

if [ ! -f "$out/hosts" ]; then
    { echo "127.0.0.1 localhost"
      for h in $workspaces downloads.example; do echo "127.0.0.1 $h"; done; } > "$out/hosts.tmp"
    mv "$out/hosts.tmp" "$out/hosts"
fi

if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.jks" ]; then
    rm -f "$out/server.tmp.p12" "$out/truststore.jks" "$out/server.cer"
    san=dns:*.portal.example,dns:downloads.example
    for h in $workspaces; do san="$san,dns:$h"; done
    keytool -genkeypair -keystore "$out/server.tmp.p12" -storetype PKCS12 -storepass $pass -alias portal \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=tech.portal.example, O=Portal stand-in" \
        -ext "SAN=$san" -ext "EKU=serverAuth" 2>/dev/null
    keytool -exportcert -keystore "$out/server.tmp.p12" -storepass $pass -alias portal -file "$out/server.cer" 2>/dev/null
    keytool -importcert -noprompt -keystore "$out/truststore.jks" -storetype JKS -storepass $pass -alias portal \
        -file "$out/server.cer" >/dev/null 2>&1
    mv "$out/server.tmp.p12" "$out/server.p12"
fi

if [ ! -f "$out/update.apk" ] || [ ! -f "$out/update.properties" ] || [ ! -f "$out/signer.der" ]; then
    rm -f "$out/update.apk" "$out/update.properties" "$out/signer.der" "$out/signer.p12"
    keytool -genkeypair -keystore "$out/signer.p12" -storetype PKCS12 -storepass $pass -alias technician \
        -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=SyviRel Technician" 2>/dev/null
    # The signer's DER certificate: the start gives it to the installed app, which Robolectric installs unsigned.
    keytool -exportcert -keystore "$out/signer.p12" -storepass $pass -alias technician -file "$out/signer.der" 2>/dev/null
    work=$(mktemp -d)
    trap 'rm -rf "$work"' EXIT
    sed -e "s/android:versionCode=\"[0-9]*\"/android:versionCode=\"$version_code\"/" \
        -e "s/android:versionName=\"[^\"]*\"/android:versionName=\"$version_name\"/" \
        "$root/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"
    aapt package -f --auto-add-overlay -M "$work/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" \
        -I /usr/share/android-framework-res/framework-res.apk -F "$work/unsigned.apk" >/dev/null
    jarsigner -keystore "$out/signer.p12" -storetype PKCS12 -storepass $pass -sigalg SHA256withRSA -digestalg SHA-256 \
        -signedjar "$work/update.apk" "$work/unsigned.apk" technician >/dev/null
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml")
    printf 'package=%s\nversion_code=%s\nversion_name=%s\n' "$package" $version_code $version_name > "$out/update.properties"
    mv "$work/update.apk" "$out/update.apk"
fi
