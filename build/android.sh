#!/usr/bin/env bash
# Does for the Android parts what Maven can't: unpacks the classes of the AARs that
# maven-dependency-plugin listed (the app's into target/classes, the test-only ones into
# target/test-classes) and runs aapt over the app's resources and each AAR's, which makes R and
# the resource package that Robolectric loads (see src/test/resources/com/android/tools).
# Usage: android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

declare -A seen
res_args=()
packages=()
n=0
for scope in main test; do
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  IFS=: read -r -a aars < "$target/aars-$scope.txt" || true
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] && [ -z "${seen[$aar]:-}" ] || continue
    seen[$aar]=1
    # Two AARs share the name runtime-1.1.1.aar, so each gets a numbered folder.
    n=$((n + 1))
    dir="$target/aar/$n-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework_res" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/rxappt.ap_"
