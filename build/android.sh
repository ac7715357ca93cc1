#!/usr/bin/env bash
# Android build step that Maven has no plugin for: puts each unpacked AAR's classes.jar on the
# class path (target/classes), links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ (the resource APK that Robolectric loads) and writes the libraries' R.java.
# The app's own R.java files are the given ones; res/values/public.xml keeps their ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  # aapt1 reads <id name=".."/> only in its long form and Android 10 has no android:lStar
  [ -d "$d/res" ] && res+=(-S "$d/res") && find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# framework-res.apk is Android 10's: the newer manifest attributes are left out of aapt's copy
mkdir -p "$T/aapt"
sed -E 's/ android:(localeConfig|usesPermissionFlags)="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f --auto-add-overlay --non-constant-id -M "$T/aapt/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -I "$FW" -F "$T/resources.ap_" -J "$T/generated-r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Debian's aapt writes every extra package's R.java to one file: give each package its own copy
for p in "${pkgs[@]}"; do
  mkdir -p "$T/generated-r/${p//.//}"
  sed "s/^package .*;/package $p;/" "$T/generated-r/R.java" > "$T/generated-r/${p//.//}/R.java"
done
rm -rf "$T/generated-r/R.java" "$T/generated-r/com/zalretra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalretra.toys
P
