#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}: their classes go into
# target/classes (main) or target/test-classes (test), with META-INF (kotlinc needs *.kotlin_module); then one
# aapt run over the app's and the main AARs' resources makes R and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
PKGS="com.dorvitec.business:com.dorvitec.webcomponent:com.gardavio.android.armada:com.gardavio.android.armada.impl"
RES=()
for scope in main test; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    mkdir -p "$out"
    for aar in "$T"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar-x/$scope/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ "$scope" = main ] || continue
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # Debian's aapt (Android 10) reads neither <id name="x"/> nor a format on an android: attr in a styleable.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
            RES+=(-S "$dir/res")
        fi
    done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
