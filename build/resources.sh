#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their resources are
# made readable to Debian's aapt (aapt 1, API 29 framework), then aapt compiles the app's and the libraries'
# resources into target/resources.ap_ and writes R.java for the app, com.Attessia and each library that reads its R.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/assets
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    [ -f "$d/.done" ] && continue
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $t/classes; fi; done
    if [ -d "$d/res" ]; then
        rm -rf "$d"/res/*-v31* "$d"/res/*-v33* "$d"/res/*-v34*
        find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
            -e '/<attr name="android:lStar"\/>/d' \
            -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g'
        find "$d/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        # material >= 1.7 <macro> definitions: inline them where @macro/ is used
        macros=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$d/res" || true)
        if [ -n "$macros" ]; then
            sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s@\\@macro/\1([<"])@\2\\1@g#' <<<"$macros" > "$d/macros.sed"
            find "$d/res" -name '*.xml' -print0 | xargs -0 sed -i -E -f "$d/macros.sed" -e '/<macro /d'
        fi
    fi
    touch "$d/.done"
done

resdirs=(-S src/main/res)
packages=com.Attessia
for d in $t/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
    if [ -s "$d/R.txt" ]; then
        p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        # only libraries whose classes read their own R need one
        if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$")" != 0 ]; then packages="$packages:$p"; fi
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
# nothing to do when no resource changed since the last run
if [ -f $t/resources.ap_ ] && [ -d $t/generated-sources/r/com/Attessia ] &&
    [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets build/resources.sh -newer $t/resources.ap_ 2>/dev/null)" ]; then
    exit 0
fi
out=$(mktemp -d $t/r.XXXX)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${resdirs[@]}" -A $t/assets \
    -I "$framework" -J $out -F $out/resources.ap_ --extra-packages "$packages"
# aapt 1 does not know android:lStar (API 31): library code reads this styleable index under its API 31 name
find $out -name R.java -print0 | xargs -0 grep -l 'ColorStateListItem_lStar' | while read -r f; do
    grep -q 'ColorStateListItem_android_lStar' "$f" ||
        sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' "$f"
done
mv $out/resources.ap_ $t/resources.ap_
rm -rf $t/generated-sources/r && mv $out $t/generated-sources/r
