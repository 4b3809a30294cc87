#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aars onto the class path and runs Debian's aapt:
# R for the app and every package that names one, and the resource table Robolectric reads.
set -e
T="$1"; FW="$2"; A="$T/aars"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=""
PKGS="com.brirotor.health.tools:com.dallelio.account:com.dallelio.android.core:com.dallelio.checkitem:com.dallelio.checksheet:com.dallelio.community:com.dallelio.diary:com.dallelio.easy.bluetooth:com.dallelio.easy.core:com.dallelio.enp:com.dallelio.foods:com.dallelio.health:com.dallelio.healthplan:com.dallelio.remind:com.dallelio.sds.nj"
for f in "$A"/*.aar; do
  d="${f%.aar}"
  case "$(basename "$d")" in androidx.test*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  if [ ! -f "$d/.unpacked" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && unzip -qo "$j" -x 'META-INF/*')
    done
    touch "$d/.unpacked"
  fi
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && PKGS="$PKGS:$pkg"
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
# the project keeps its own com/brirotor/health/Manifest.java
rm -f "$T/generated-sources/r/com/brirotor/health/Manifest.java"
