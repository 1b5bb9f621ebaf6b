#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in <build>/aars: their classes go onto the class
# path (<build>/classes), their res/ folders and manifest packages go to aapt, which makes the R
# classes (one id space for com.lormevio.funds, com.gjj.shebao, com.lormevio.push and every AAR)
# and the resource APK that Robolectric reads.
set -euo pipefail
build=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes" "$build/aar" "$build/generated-sources/r"
res=()
packages=com.gjj.shebao:com.lormevio.push
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$build/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$build/classes"
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
done
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" -F "$build/resources.ap_" \
    --extra-packages "$packages"
