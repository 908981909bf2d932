#!/bin/bash
# Run by Maven (generate-sources). target/aars.txt lists every resolved AAR (written by
# dependency:build-classpath). Puts each AAR's classes.jar content into target/classes and
# compiles app + library resources in ONE aapt run: R.java for the app and for every library
# package (same ids), plus the resource APK target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res); pkgs=(ru.ixranor.pixelview)   # the pixel view library reads its own R
[ -d src/main/assets ] && res+=(-A src/main/assets)
ux() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }
IFS=: read -ra aars < $T/aars.txt || true   # the file has no trailing newline
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar); mkdir -p "$d"
  ux "$aar" "$d"
  [ -f "$d/classes.jar" ] && ux "$d/classes.jar" $T/classes
  [ -d "$d/assets" ] && res+=(-A "$d/assets")
  if [ -d "$d/res" ]; then
    # aapt2-only syntax -> aapt1: <id name=x/>; format= on android: attrs; forward @id refs;
    # android:lStar (API 31, unknown to the API 29 framework) dropped, aliased in R below
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' \
      -e 's/<attr name="android:lStar"\/>//g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar: point it at app:lStar
find $T/generated-sources/r -name R.java -exec sed -i \
  's/^\( *public static final int ColorStateListItem_\)lStar\( = [0-9]*;\)/&\n\1android_lStar\2/' {} +
