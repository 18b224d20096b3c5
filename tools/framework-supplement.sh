#!/usr/bin/env bash
# Debian's aapt links against framework-res.apk of Android 10 (API 29), but current AndroidX/Material
# resources reference framework resources added later (android:attr/lStar, @android:color/system_*,
# @android:style/Theme.DeviceDefault.DayNight...). This builds a small extra "android" package
# (id 0x01, linked with a second -I) holding every public framework resource that android.R of the
# android-all jar (API 35) has and framework-res.apk lacks, under its real API-35 id. Values are
# placeholders: at run time Robolectric uses android-all's own framework resources with those ids.
# Usage: framework-supplement.sh <framework-res.apk> <android-all.jar> <out-dir>   -> <out-dir>/framework-supplement.apk
set -euo pipefail
FRAMEWORK=$1 ANDROID_ALL=$2 OUT=$3
APK="$OUT/framework-supplement.apk"
[ -f "$APK" ] && [ "$APK" -nt "$ANDROID_ALL" ] && [ "$APK" -nt "$0" ] && exit 0
rm -rf "$OUT" && mkdir -p "$OUT/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's#^ *spec resource 0x[0-9a-f]* android:\([a-z-]*\)/\([^:]*\):.*#\1 \2#p' | sort -u > "$OUT/api29.txt"
classes=$(unzip -Z1 "$ANDROID_ALL" 'android/R$*.class' | grep -v 'R\$styleable' | sed 's#/#.#g; s#\.class$##')
# shellcheck disable=SC2086
javap -constants -cp "$ANDROID_ALL" $classes | awk '
  /^public final class android\.R\$/ { t = $4; sub(/^android\.R\$/, "", t); next }
  /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ { v = $7; sub(/;$/, "", v); print t, $5, v }' > "$OUT/api35.txt"
cat > "$OUT/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />
XML
awk -v out="$OUT/res/values/supplement.xml" '
  FNR == NR { have[$1 " " $2] = 1; next }
  {
    type = $1; name = $2; id = sprintf("0x%08x", $3 < 0 ? $3 + 4294967296 : $3)
    if (type == "style") gsub(/_/, ".", name)
    if ((type " " name) in have) next
    if      (type == "attr")     v = "<attr name=\"" name "\"/>"
    else if (type == "id")       v = "<item type=\"id\" name=\"" name "\"/>"
    else if (type == "bool")     v = "<bool name=\"" name "\">false</bool>"
    else if (type == "color")    v = "<color name=\"" name "\">#00000000</color>"
    else if (type == "dimen")    v = "<dimen name=\"" name "\">0dp</dimen>"
    else if (type == "integer")  v = "<integer name=\"" name "\">0</integer>"
    else if (type == "string")   v = "<string name=\"" name "\">x</string>"
    else if (type == "style")    v = "<style name=\"" name "\" parent=\"\"/>"
    else if (type == "drawable") v = "<drawable name=\"" name "\">#00000000</drawable>"
    else if (type == "fraction") v = "<fraction name=\"" name "\">1%</fraction>"
    else if (type == "array")    v = "<array name=\"" name "\"><item>0</item></array>"
    else if (type == "plurals")  v = "<plurals name=\"" name "\"><item quantity=\"other\">x</item></plurals>"
    else { skipped[type]++; next }
    defs = defs "  " v "\n"; pubs = pubs "  <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>\n"; n++
  }
  END {
    printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s%s</resources>\n", defs, pubs > out
    msg = ""; for (t in skipped) msg = msg " " t "=" skipped[t]
    print "framework-supplement: " n " resources added after API 29" (msg == "" ? "" : " (file-based types left out:" msg ")")
  }' "$OUT/api29.txt" "$OUT/api35.txt"
aapt package -f -x -M "$OUT/AndroidManifest.xml" -S "$OUT/res" -F "$APK"
