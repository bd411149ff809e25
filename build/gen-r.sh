#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then links the app's resources with theirs (Debian's aapt 1):
# writes the app's R and one R per library, and the resource package that Robolectric loads.
# Usage: gen-r.sh <project dir> <AAR dir> <R source dir> <resource package>
set -euo pipefail
base=$1 aars=$2 gen=$3 out=$4
res=(-S "$base/src/main/res")
pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
    if [ -f "$d/classes.jar" ]; then cp "$d/classes.jar" "$d.jar"; else (cd "$d" && jar cf "$d.jar" AndroidManifest.xml); fi
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
