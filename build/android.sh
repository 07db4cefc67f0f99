#!/usr/bin/env bash
# Does for Maven what Android's Gradle plugin does: unpacks the AARs that the dependency plugin copied
# to target/aars (their classes go to target/classes), makes R for the app and every library with
# Debian's aapt, writes Robolectric's test config, and builds the OAID stand-in's empty native library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes"; fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt reads neither <id name=".."/> nor a format on a redeclared android: attr.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
            -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' {} +
        res+=(-S "$dir/res")
    fi
done
# android:lStar is newer than Debian's framework-res: a tiny package "android" defines it at its public id.
mkdir -p "$T/lstar/res/values"
printf '<manifest package="android"/>\n' > "$T/lstar/AndroidManifest.xml"
printf '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>\n' \
    > "$T/lstar/res/values/attrs.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" -F "$T/lstar.apk" 2> "$T/aapt.log" || { cat "$T/aapt.log" >&2; exit 1; }
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -I "$T/lstar.apk" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" 2> "$T/aapt.log" || { cat "$T/aapt.log" >&2; exit 1; }
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
    > "$T/test-classes/com/android/tools/test_config.properties"
gcc -shared -fPIC -o "$T/native/libmsaoaidsec.so" stubs/msaoaidsec.c
