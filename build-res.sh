#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and runs aapt over the app's and the AARs' resources to make every R class.
set -euo pipefail
cd "$(dirname "$0")"
T=${T:-target}
mkdir -p $T $T/classes $T/generated-sources
X=$(mktemp -d $T/aar-x.XXXX)
mkdir -p $X/classes $X/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $X/classes -x 'META-INF/*' 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$(basename "$aar")" in
    # The support library is AndroidX's older self under other package names: its resources are
    # AndroidX's (same names, clashing formats), so its R classes are made from those.
    com.android.support.*|android.arch.*) pkgs+=("$pkg"); continue;;
  esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$pkg")
  fi
done
cp -r $X/classes/. $T/classes/
# R packages that the code imports besides the app's own.
pkgs+=(com.vellelor.iReaderFree com.torbedor.router.api)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $X/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# Swapped in whole, so that a compile running beside this never sees them half written.
rm -rf $T/aar-classes $T/generated-sources/r
mv $X/classes $T/aar-classes
mv $X/r $T/generated-sources/r
rm -rf $X
