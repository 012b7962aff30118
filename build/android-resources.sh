#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory. Unpacks the AARs that
# maven-dependency-plugin copied to target/aars: their classes go into target/classes, their
# resources are packaged with the app's by Debian's aapt into target/resources.ap_, and R classes
# are generated for the libraries only (the app's R is src/main/java/com/renveza/robot/R.java).
# SwapResourceTypes.java then moves anim to the type id that R.java gives it.
# Last, it tells Robolectric where the packaged resources and the manifest are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked

rm -rf "$unpacked" "$target/generated-sources/aapt"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/aapt" \
    "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/>
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o -m 1 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^androidx.appcompat$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -F "$target/resources.ap_" \
    -J "$target/generated-sources/aapt" \
    --custom-package androidx.appcompat --extra-packages "$extra"
# the app's R.java has anim at type 1, which aapt v1 keeps for attr
java "$base/build/SwapResourceTypes.java" "$target/resources.ap_" "$target/generated-sources/aapt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.renveza.robot
EOF
