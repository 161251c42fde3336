#!/usr/bin/env bash
# Packages the app's res/ with every library's res through Debian's aapt (v1):
#  - target/resources.ap_ and the test_config.properties Robolectric reads;
#  - R.java for each library package (the aars' classes.jar hold none);
#  - a check that the app's packaged ids equal the checked-in R.java.
# Usage: aapt.sh <target dir> <framework-res.apk>   (classpath from target/classpath.txt)
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$1"; framework="$2"
gen="$target/generated-sources/r"; libs="$target/aar-res"
rm -rf "$gen" "$libs"; mkdir -p "$gen" "$libs"

res_args=(-S "$root/src/main/res"); packages=()
IFS=: read -ra entries <"$target/classpath.txt" || true
for jar in "${entries[@]}"; do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  name=$(basename "${aar%.aar}")
  [ -d "$libs/$name" ] && continue
  mkdir -p "$libs/$name"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$libs/$name" 2>/dev/null || true
  [ -d "$libs/$name/res" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$libs/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] || continue
  # aapt v1 can't read <id name=".."/>, nor framework attributes newer than its framework-res.
  find "$libs/$name/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' -e 's#android:lStar="[^"]*"##g'
  res_args+=(-S "$libs/$name/res")
  printf '%s\n' " ${packages[*]:-} " | grep -q " $pkg " || packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# Library R fields that aapt v1 couldn't write (dropped attributes) keep their R.txt index.
for dir in "$libs"/*/; do
  [ -f "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  python3 "$root/build-support/r_check.py" fill "$gen/${pkg//.//}/R.java" "$dir/R.txt"
done

app="$gen/ru/torreza/blackgroup/greeenway/R.java"
python3 "$root/build-support/r_check.py" compare "$app" "$root/src/main/java/ru/torreza/blackgroup/greeenway/R.java"
rm "$app"   # the checked-in R.java is the app's R

mkdir -p "$target/test-classes/com/android/tools"
cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=ru.torreza.blackgroup.greeenway
PROPS
