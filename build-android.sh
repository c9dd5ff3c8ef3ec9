#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and links the app's and the libraries'
# resources with Debian's aapt into R sources and the resource apk that Robolectric loads.
# Maven runs it in generate-sources, after copying the AARs into <build dir>/aars.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")" && pwd)
ex=$out/aar-exploded
mkdir -p "$ex" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=()
for scopedir in "$out"/aars/*/; do
    scope=$(basename "$scopedir")
    dest=$out/classes
    [ "$scope" = test ] && dest=$out/test-classes
    for aar in "$scopedir"*.aar; do
        d=$ex/$(basename "$aar" .aar)
        rm -rf "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
        done
        [ "$scope" = test ] && continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=kr.dj.lee.couplemission
PROPS
