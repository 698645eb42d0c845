#!/usr/bin/env bash
# Android steps of the Maven build, run by exec-maven-plugin in generate-sources. Before it,
# maven-dependency-plugin:copy-dependencies copied every AAR (file names prefixed by groupId) to
# <build>/aar/main/ (compile scope) and <build>/aar/test/ (test scope, e.g. androidx.test:monitor).
# Usage: scripts/android-prepare.sh <basedir> <build dir>
set -euo pipefail
BASE=$1 OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
command -v "$AAPT" >/dev/null || { echo "android-prepare: no $AAPT: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: no $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# 1. Unzip each AAR beside itself; its classes.jar (and libs/*.jar) go into target/classes
#    (compile + test class path) or, for test-scope AARs, target/test-classes.
extract() { # <aar dir> <destination>
  mkdir -p "$2"; [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"
  done
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    # META-INF/ holds only *.version and kotlin_module files. unzip exits 11 when nothing is
    # left (support-v4's classes.jar holds only META-INF/) and cautions when a jar has none.
    unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2> >(grep -v 'excluded filename not matched' >&2) \
      || [ $? -eq 11 ]
  done
}
extract "$OUT/aar/main" "$OUT/classes"
extract "$OUT/aar/test" "$OUT/test-classes"

# 2. aapt: app res first (with several -S the first wins), then each AAR's res; R.java for the
#    app package and for each library package with resources (non-empty R.txt).
res_args=(-S "$BASE/src/main/res") pkgs=()
for dir in "$OUT"/aar/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "${dir}res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)  # two AARs share android.support.graphics.drawable
extra_args=(); [ -n "$extra" ] && extra_args=(--extra-packages "$extra")
[ -d "$BASE/src/main/assets" ] && extra_args+=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
status=0
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" "${res_args[@]}" "${extra_args[@]}" -J "$GEN" -F "$OUT/resources.ap_" \
  > "$OUT/aapt.log" 2>&1 || status=$?
# the libraries' resources make aapt print many harmless notes; show the rest
grep -v -e "nothing matches overlay file" -e "has no default translation" "$OUT/aapt.log" >&2 || true
[ $status -eq 0 ] || exit $status
echo "android-prepare: $(( ${#res_args[@]} / 2 )) res dirs, R.java for the app + $(tr : '\n' <<<"$extra" | wc -l) library packages"
