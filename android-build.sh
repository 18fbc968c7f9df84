#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries that target/aars holds
# (their classes.jar and libs/*.jar into target/classes, their res/ beside) and has
# Debian's aapt build R.java and the resource package target/resources.ap_.
set -euo pipefail
target=${1:-target}
aars="$target/aars"
work="$target/aar-unpacked"
mkdir -p "$target/classes" "$target/generated-sources/r" "$work"

resdirs=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # a jar holding only META-INF makes unzip exit 11: not an error here
        unzip -q -o "$jar" -d "$target/classes" || [ $? -eq 11 ]
    done
    # androidx AARs (brought by play-services-maps) repeat the support library's
    # resources under the same names: only their classes are taken
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

# androidx ConstraintLayout (ChecklistAdapter) reads its R from its own package; the attributes
# are those of the support constraint-layout, whose resources are taken
packages+=(androidx.constraintlayout.widget)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
