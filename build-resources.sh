#!/usr/bin/env bash
# Android part of the build, called by Maven: unpacks the AARs' classes into target/classes, links the app's and the
# AARs' resources with aapt into target/app.ap_ (Robolectric loads it) and compiles the R classes of the libraries.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res="" pkgs=""
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -J $t/gen -F $t/app.ap_ \
    --custom-package androidx.core --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
