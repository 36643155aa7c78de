#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and runs aapt over the app's and the AARs' resources to make every R class.
set -euo pipefail
cd "$(dirname "$0")"
T=${T:-target}
mkdir -p $T/aar-x $T/aar-classes $T/classes $T/generated-sources
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    # Unpacked beside and moved into place, so that a compile running meanwhile sees it whole.
    n=$(mktemp -d $T/aar-x/.new.XXXX)
    unzip -q -o "$aar" -d "$n"
    find "$n" -name '*.xml' -path '*/res/values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    [ -f "$n/classes.jar" ] && unzip -q -o "$n/classes.jar" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true
    rm -rf "$d"; mv "$n" "$d"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$(basename "$aar")" in
    # The support library is AndroidX's older self under other package names: its resources are
    # AndroidX's (same names, clashing formats), so its R classes are made from those.
    com.android.support.*|android.arch.*) pkgs+=("$pkg"); continue;;
  esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$pkg")
  fi
done
cp -r $T/aar-classes/. $T/classes/
# R packages that the code imports besides the app's own.
pkgs+=(com.vellelor.iReaderFree com.torbedor.router.api)
X=$(mktemp -d $T/r.XXXX)
trap 'rm -rf "$X"' EXIT
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $X \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# Swapped in whole, so that a compile running beside this never sees them half written.
rm -rf $T/generated-sources/r
mv $X $T/generated-sources/r
