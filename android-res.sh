#!/usr/bin/env bash
# Android build steps Maven cannot do by itself; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin (build-classpath) has listed every resolved AAR in
# target/aars-main.txt (compile+runtime scope) and target/aars-test.txt (test scope only).
#  1. unzips the AARs, and puts each one's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (main AARs) or target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. copies each AAR's res/ and rewrites the few aapt2-only spellings Debian's aapt (Android 10) rejects;
#  3. runs aapt once over the app's and all AARs' resources: R.java for the app package and, through
#     --extra-packages, for every AAR package that has resources; plus the resource apk Robolectric loads.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")"
T=${1:-target}
# $2: the project's own R packages besides the manifest's (colon-separated), from the pom
OWN_PACKAGES=${2:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "android-res.sh: needs Debian's aapt and $FRAMEWORK (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

OUT=$T/android
GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/aar/main" "$OUT/aar/test" "$OUT/aar-res" "$GEN" "$T/classes" "$T/test-classes"

# 1. AARs and their classes
unpack_aars() { # $1 = list written by dependency:build-classpath, $2 = where to unzip, $3 = classes directory
  local f dir jar
  tr ':' '\n' < "$1" | while read -r f || [ -n "$f" ]; do
    [ -n "$f" ] || continue
    dir="$2/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
}
unpack_aars "$T/aars-main.txt" "$OUT/aar/main" "$T/classes"
unpack_aars "$T/aars-test.txt" "$OUT/aar/test" "$T/test-classes"

# 2. AAR resources, made acceptable to aapt 1 linked against API 29 framework-res
aapt dump resources "$FRAMEWORK" | sed -n 's#.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$OUT/framework-attrs.txt"
res_args=(-S src/main/res)
pkgs=()
for aar in "$OUT"/aar/main/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  # an R class only for AARs whose R.txt lists resources (the others' code never refers to R)
  if [ -s "$aar/R.txt" ]; then pkgs+=("$pkg"); fi
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$OUT/aar-res/$name"
  res_args+=(-S "$OUT/aar-res/$name")
done
# android:ATTR names used in AAR values that API 29 framework-res lacks (e.g. android:lStar from API 31)
grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$OUT/aar-res" --include='*.xml' 2>/dev/null |
  sed 's/name="android:\(.*\)"/\1/' | sort -u | comm -23 - "$OUT/framework-attrs.txt" > "$OUT/missing-attrs.txt" || true
missing_expr=""
while read -r a; do
  # in a declare-styleable: a local attr whose R field name equals the one the AAR's code uses
  # (R.styleable.X_android_lStar); in a style: the item is dropped
  if [ -n "$a" ]; then missing_expr+="s#<attr name=\"android:$a\"[^>]*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>#g;s#<item name=\"android:$a\"[^>]*>[^<]*</item>##g;"; fi
done < "$OUT/missing-attrs.txt"
find "$OUT/aar-res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
  ${missing_expr:+-e "$missing_expr"}
if [ -s "$OUT/missing-attrs.txt" ]; then
  echo "android-res.sh: framework attrs newer than API 29 kept as local attrs: $(tr '\n' ' ' < "$OUT/missing-attrs.txt")"
fi

# 3. aapt
extra=$(printf '%s\n' "${pkgs[@]}" ${OWN_PACKAGES//:/ } | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
# assets go in after aapt: Debian's aapt refuses non-ASCII asset names (the code plays sounds/跟读框出现.mp3);
# stored uncompressed, as aapt stores media, so AssetManager.openFd works on them
if [ -d src/main/assets ]; then LC_ALL=C.UTF-8 jar -u -M -0 -f "$OUT/resources.ap_" -C src/main assets; fi
echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R classes, $OUT/resources.ap_"
