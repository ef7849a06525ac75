#!/usr/bin/env bash
# Fills android-maven-plugin's empty placeholders in target/unpacked-libs with each AAR's classes.jar,
# manifest and res, then makes R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt.
# Usage: bash aapt.sh <maven local repository>
set -euo pipefail
repo="$1"
res_args=()
pkgs="com.elmemex.base:com.elmemex.main:com.elmemex.weather"
for dir in target/unpacked-libs/*/; do
  name=$(basename "$dir")            # <initials>_<artifactId>_<version>
  rest=${name#*_}
  version=${rest##*_}
  artifact=${rest%_*}
  aar=$(find "$repo" -path "*/$artifact/$version/$artifact-$version.aar" | head -n 1)
  [ -n "$aar" ] || { echo "no aar for $name" >&2; exit 1; }
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)"
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F target/resources.ap_
