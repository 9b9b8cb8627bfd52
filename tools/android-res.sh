#!/usr/bin/env bash
# Maven knows no AARs: unpack each AAR that target/aars holds, link the app's resources over theirs with aapt
# (R classes into generated-sources/r, resources into resources.ap_), and list each AAR's classes.jar in
# aar.properties for the compiler and surefire class paths.
# Usage: bash tools/android-res.sh TARGET_DIR   (run by Maven in the initialize phase)
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r"
res=() packages=() jars=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
{
    echo "aar.classpath=$(IFS=:; echo "${jars[*]}")"
    echo "aar.jars=$(IFS=,; echo "${jars[*]}")"
} > "$out/aar.properties"
