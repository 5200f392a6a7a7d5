#!/usr/bin/env bash
# Android build steps Maven has no plugin for here, run in generate-sources:
# the unpacked AARs' classes go onto the classpath, Debian's aapt compiles src/main/res with every
# AAR's res into resources.ap_ and writes R for the app and each library, and Robolectric's
# test_config.properties names the manifest and that resource file.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

extract_classes() { # $1 unpacked AAR folders, $2 classes folder
    mkdir -p "$1" "$2"
    for aar in "$1"-files/*.aar; do
        dir="$1/$(basename "$aar" .aar)"
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    done
    for dir in "$1"/*/; do
        [ -f "$dir/classes.jar" ] || continue
        if [ ! -f "$dir/.extracted" ]; then
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
            done
            touch "$dir/.extracted"
        fi
    done
}
extract_classes "$target/aar" "$target/classes"
extract_classes "$target/test-aar" "$target/test-classes"

res_args=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx/cardview/R.java is one of the app's own sources, so aapt must not write another.
        [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
done

gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.ixlaren.pharmappsmobile
EOF

# The replacement server's certificate and the trust store the app's JVM is given.
if [ -f stubs/server/tls.sh ]; then
    bash stubs/server/tls.sh "$target/tls"
fi
