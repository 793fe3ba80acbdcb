#!/usr/bin/env bash
# Build step Maven can't do alone, run in generate-sources: makes the bundled database asset from
# src/main/sql/world.sql, unpacks the AARs (classes into target/classes, test ones into
# target/test-libs), and links the app's and the AARs' resources with Debian's aapt into R classes
# and a resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"

rm -rf aar assets generated-sources/r
mkdir -p aar assets classes test-libs generated-sources/r
cp -r ../src/main/assets/. assets/
sqlite3 assets/world < ../src/main/sql/world.sql

res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d classes
    done
    [ -d "$d/res" ] || continue
    # aapt v1 reads no aapt2-era syntax: rewrite the unpacked copies, drop API 30+ folders
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
        -e 's#<attr format="[^"]+" (name="android:)#<attr \1#g' \
        -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for f in test-aars/*.aar; do
    unzip -p "$f" classes.jar > test-libs/classes.jar
    unzip -qo test-libs/classes.jar -d test-libs
    rm test-libs/classes.jar
done

aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A assets -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
