#!/usr/bin/env bash
# Unpacks each AAR that the build copied, puts its classes.jar into the output folder and makes R (app and libraries)
# and resources.ap_ with Debian's aapt. Called by the build (pom.xml) with the target folder.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"
while IFS= read -r file; do
  dir=${file%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && unzip -qo "$file"); }
done < <(find "$target/aars" -name '*.aar')
res=(-S "$top/src/main/res")
packages=()
while IFS= read -r manifest; do
  aar=$(dirname "$manifest")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
  fi
done < <(find "$target/aars" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
