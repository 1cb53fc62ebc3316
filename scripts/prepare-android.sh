#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. links the sources that compile (src/main/java and stubs/java)
#     into target/compiled-src, and the test sources (src/test/java, stubs/server/java) likewise into
#     target/compiled-test-src;
#  2. unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes go to
#     target/classes, their resources to aapt;
#  3. runs Debian's aapt on src/main/res and the AARs' resources: R.java for the app and for each
#     library package, and the resource package that Robolectric loads;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target"
target=$(cd "$target" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# 1. sources
src="$target/compiled-src"
link_sources() {
    local out=$1
    shift
    rm -rf "$out"
    mkdir -p "$out"
    for dir in "$@"; do
        [ -d "$root/$dir" ] || continue
        (cd "$root/$dir" && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | while read -r f; do
            mkdir -p "$out/$(dirname "$f")"
            ln -sf "$root/$dir/$f" "$out/$f"
        done
    done
}
link_sources "$src" src/main/java stubs/java
link_sources "$target/compiled-test-src" src/test/java stubs/server/java

# 2. AARs
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt 1 does not know the <id name="x"/> tag
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    case "$name" in monitor-*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$pkg")
    fi
done

# 3. aapt
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

# 4. Robolectric
cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=ru.foodsoul.c7802
PROPS
