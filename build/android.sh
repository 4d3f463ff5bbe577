#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks the AAR libraries that target/aars*.txt list,
# links their resources and the app's with aapt into target/app.apk, compiles the libraries' R
# classes and puts each library's classes on the class path (test-only AARs on the test one).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; rm -rf $t/aar $t/r; mkdir -p $t/aar $t/r $t/classes $t/test-classes
res=(-S src/main/res); pkgs=()
for a in $(tr ':' ' ' < $t/aars-test.txt); do
    d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    out=$t/test-classes; grep -qF "$a" $t/aars.txt && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ -d "$d/res" ] || continue
    # aapt1 refuses <id> tags, a second format for an android: attribute and forward @id/ references.
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is src/main/java/com/dravilio/hostapr/R.java; res/values/public.xml keeps its ids.
javac -nowarn -d $t/classes $(find $t/r -name R.java ! -path '*/com/dravilio/hostapr/*')
