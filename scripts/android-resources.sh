#!/usr/bin/env bash
# Puts the AARs' classes where javac and the tests find them and makes R and the resource apk
# with Debian's aapt. Run by Maven (generate-sources) from the project root; $1 is the
# framework-res.apk to link against.
set -euo pipefail
framework_res="$1"
target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }

# Unpacks one AAR (named with its group's last segment, since two artifacts share a file name)
# and copies the classes of its classes.jar and libs/*.jar into $2.
unpack() {
    local aar="$1" into="$2"
    local group_dir; group_dir=$(dirname "$(dirname "$(dirname "$aar")")")
    local dir="$target/aars/$(basename "$group_dir")-$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # exit 11: nothing but META-INF in it
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$into" 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
}

res_dirs=()
mapfile -t compile_aars < <(read_list "$target/aars-compile.txt")
for aar in "${compile_aars[@]}"; do unpack "$aar" "$target/classes"; done
app_res_dirs=("${res_dirs[@]}")
for aar in $(read_list "$target/aars-test.txt"); do
    case " ${compile_aars[*]} " in *" $aar "*) ;; *) unpack "$aar" "$target/test-classes" ;; esac
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${app_res_dirs[@]}" \
    -I "$framework_res" -J "$target/generated-sources/r" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview \
    -F "$target/resources.ap_"
