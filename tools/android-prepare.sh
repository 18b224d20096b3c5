#!/usr/bin/env bash
# Android build step run by Maven (antrun, phase generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}-files,
#     and puts their classes.jar (and libs/*.jar) contents into target/aar-classes/main (main-scope AARs)
#     or target/aar-classes/test (test-only AARs, e.g. androidx.test:monitor)
#     (each AAR's res/ is first rewritten for aapt1 by aapt1-compat.pl)
#  2. links the app's and the AARs' resources with Debian's aapt against framework-res.apk (API 29) plus
#     framework-supplement.apk (public framework resources of API 30-35, see framework-supplement.sh):
#     R.java for the app package, R.java for each library package (from the library's R.txt), and
#     a binary resources apk (resources.ap_) for Robolectric's default BINARY resources mode
#  3. writes com/android/tools/test_config.properties, the file Robolectric reads to find them
# Usage: android-prepare.sh <basedir> <build-dir> <framework-res.apk> <app-package> <aar-classes-main>
#                          <aar-classes-test> <test-classes-dir> <android-all.jar>
set -euo pipefail
BASE=$1 BUILD=$2 FRAMEWORK=$3 PKG=$4 AAR_MAIN=$5 AAR_TEST=$6 TEST_CLASSES=$7 ANDROID_ALL=$8
TOOLS=$(cd "$(dirname "$0")" && pwd)
GEN="$BUILD/generated-sources/r"
APK="$BUILD/resources.ap_"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

extract() { # <zip> <dest-dir>
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2"
}

for scope in main test; do
  files="$BUILD/aars/$scope-files"; out="$BUILD/aars/$scope"
  [ "$scope" = main ] && cp_dir=$AAR_MAIN || cp_dir=$AAR_TEST
  rm -rf "$cp_dir" && mkdir -p "$cp_dir" "$out"
  [ -d "$files" ] || continue
  for dir in "$out"/*/; do # drop AARs no longer resolved (e.g. after a version change)
    [ -d "$dir" ] && [ ! -e "$files/$(basename "$dir").aar" ] && rm -rf "$dir"
  done
  for aar in "$files"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && extract "$aar" "$dir"
      [ -d "$dir/res" ] && perl "$TOOLS/aapt1-compat.pl" "$dir/res"
      touch "$dir/.unpacked"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$cp_dir"; fi
    done
  done
  rm -f "$cp_dir/META-INF/MANIFEST.MF"
done

bash "$TOOLS/framework-supplement.sh" "$FRAMEWORK" "$ANDROID_ALL" "$BUILD/framework-supplement"

rm -rf "$GEN" && mkdir -p "$GEN"
pkgs=()
args=(package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST"
      -I "$FRAMEWORK" -I "$BUILD/framework-supplement/framework-supplement.apk"
      -S "$BASE/src/main/res")
libs=()
for d in "$BUILD"/aars/main/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && libs+=("$d")
done
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
args+=(-J "$GEN" -F "$APK" --output-text-symbols "$BUILD")
echo "aapt ${args[*]}" > "$BUILD/aapt-command.txt"
# aapt warns about the two "android" packages (differing entry counts, ids beyond the first one's
# range such as android:attr/lStar 0x01010647): expected with the supplement, filtered
aapt "${args[@]}" 2> >(grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' \
                          -e 'Package not found for resource #0101' -e 'is larger than entry count' >&2)

# R classes of the libraries (what aapt --extra-packages would do, but with only the symbols each
# library's R.txt lists, so javac gets ~1/20 of the code): ids and styleable indexes from the app's R.txt.
declare -A rtxt=()
for d in "${libs[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && rtxt[$p]+="$d/R.txt "
done
for p in "${!rtxt[@]}"; do
  out="$GEN/${p//.//}"; mkdir -p "$out"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3
      if (k in seen) next; seen[k] = 1
      if (!(k in val)) { missing++; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] sprintf("        public static %s%s %s = %s;\n", kind[k] == "int" ? "final " : "", kind[k], $3, val[k]) }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "    public static final class %s {\n%s    }\n", order[i], body[order[i]]
      print "}"
      if (missing) print "R of " pkg ": " missing " symbols of its R.txt not in the linked table (older dependency versions; dropped as AGP does)" > "/dev/stderr"
    }' "$BUILD/R.txt" ${rtxt[$p]} > "$out/R.java"
  pkgs+=("$p")
done

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "android-prepare: R.java for $PKG + ${#pkgs[@]} library packages; $(du -h "$APK" | cut -f1) $APK"
