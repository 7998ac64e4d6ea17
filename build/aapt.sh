#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the dependency plugin copied to
# target/aar/{main,test}, adds their classes (and libs/*.jar) to target/classes or
# target/test-classes, and compiles the app's resources together with theirs through Debian's aapt
# into R classes (target/generated-sources/aapt) and target/resources.ap_ (assets included).
set -euo pipefail
base=$1
target=$2
packages=$3
framework=/usr/share/android-framework-res/framework-res.apk

unpack() {
    local kind=$1 classes=$2
    mkdir -p "$classes"
    for aar in "$target/aar/$kind"/*.aar; do
        [ -f "$aar" ] || continue
        local dir="$target/aar-unpacked/$kind/$(basename "$aar" .aar)"
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            touch "$dir/.done"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            echo "$dir/res"
        fi
    done
}

res_dirs=$(unpack main "$target/classes")
unpack test "$target/test-classes" > /dev/null

args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -S "$base/src/main/res")
for dir in $res_dirs; do args+=(-S "$dir"); done
mkdir -p "$target/generated-sources/aapt"
args+=(-A "$base/src/main/assets" -I "$framework"
       -J "$target/generated-sources/aapt" --extra-packages "$packages"
       -F "$target/resources.ap_")
aapt "${args[@]}"
