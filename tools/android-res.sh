#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, phase generate-sources). Before it,
# dependency:copy-dependencies put the AARs in target/android/aar/main (compile scope) and
# target/android/aar/test (test-only, e.g. androidx.test:monitor brought by Robolectric).
#  1. unpacks each AAR and puts the classes of its classes.jar (and libs/*.jar) into
#     target/classes (main) or target/test-classes (test): the directories Maven already has
#     on the compile and test class paths (Maven itself puts no AAR on a class path);
#  2. runs Debian's aapt over the app's res and every main AAR's res, writing R.java for the
#     custom package, the manifest package and every library package into target/android/gen,
#     and the resources APK target/android/resources.ap_ that Robolectric loads.
# Usage: android-res.sh TARGET_DIR MANIFEST RES_DIR R_PACKAGE [ASSETS_DIR]
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3 PKG=$4 ASSETS=${5:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs aapt, unzip and $FW:" \
       "apt-get install aapt android-framework-res unzip (.ci/run does it)" >&2
  exit 1
fi
A=$T/android
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# 1. AAR classes. Unpacked again only when the set of AARs changed (then the class dirs are
#    wiped, so that javac/kotlinc rebuild them and nothing stale from an old AAR survives).
stamp=$(cd "$A/aar" && find . -name '*.aar' -printf '%s %p\n' | sort)
if [ "$stamp" != "$(cat "$A/aar.stamp" 2>/dev/null)" ] || [ ! -d "$T/classes" ]; then
  rm -rf "$A/x" "$T/classes" "$T/test-classes"
  for scope in main test; do
    dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
    mkdir -p "$dest"
    for aar in "$A/aar/$scope"/*.aar; do
      [ -e "$aar" ] || continue
      d=$A/x/$scope/$(basename "$aar" .aar)
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
      done
    done
  done
  printf '%s\n' "$stamp" > "$A/aar.stamp"
fi

# 2. aapt: app res first (wins), then each library's res as an overlay.
S=() P=("$(pkg_of "$MANIFEST")")                  # R for the manifest package too
for d in "$A"/x/main/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
  P+=("$(pkg_of "$d/AndroidManifest.xml")")
done
rm -rf "$A/gen" "$A/assets" "$A/resources.ap_" && mkdir -p "$A/gen" "$A/assets"
for d in "$A"/x/main/*/assets "$ASSETS"; do [ -n "$d" ] && [ -d "$d" ] && cp -R "$d/." "$A/assets/"; done
AA=(); [ -n "$(ls -A "$A/assets")" ] && AA=(-A "$A/assets")   # assets go into the APK
EXTRA=$(printf '%s\n' "${P[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${S[@]}" "${AA[@]}" \
  -I "$FW" -J "$A/gen" -F "$A/resources.ap_" \
  --custom-package "$PKG" --extra-packages "$EXTRA"
