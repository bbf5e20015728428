#!/usr/bin/env bash
# Puts the AAR dependencies that Maven copied into target/aars on the class path (their classes.jar and
# libs/*.jar unpacked into target/classes, or target/test-classes for test-only ones), makes R for the app
# and every library package with aapt, and writes the resource package and the config Robolectric reads.
set -euo pipefail
base=$1
out=$base/target
work=$out/aars/unpacked
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res=()
packages=()
unpack() { # unpack AAR CLASSES_DIR
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}
for aar in "$out"/aars/main/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bs.hairapp
CONFIG
