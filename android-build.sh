#!/usr/bin/env bash
# Android resource/aar step of the Maven build (run by exec-maven-plugin in generate-sources):
#   android-build.sh <basedir> <build-dir>
# In : <build-dir>/aars/*.aar       main aars      (copied there by maven-dependency-plugin:copy)
#      <build-dir>/test-aars/*.aar  test-only aars (idem)
# Out: <build-dir>/classes/         classes.jar (+ libs/*.jar) of every main aar  -> javac + surefire
#      <build-dir>/test-classes/    classes of every test aar                      -> surefire
#      <build-dir>/generated-sources/r/**/R.java   app R + one R per library package
#      <build-dir>/android/resources.ap_            compiled resources + binary manifest (Robolectric)
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29 framework resources

# --- tools: Debian's aapt (v1), framework-res.apk, unzip ------------------------------------
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  echo "[android-build] ERROR: run: sudo apt-get install aapt android-framework-res unzip" >&2
  exit 1
fi

# unpack_aar <file.aar> <classes-dir>: unpack once to <file> minus .aar, copy its classes
unpack_aar() {
  local aar=$1 classes=$2 dir=${1%.aar} jar
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt2-isms that aapt v1 rejects, patched in the unpacked copy:
      # 1. <attr name="android:foo" format="..."/> inside a declare-styleable is read by aapt v1 as a
      #    2nd definition of the framework attr ("Attribute "android:foo" has already been defined").
      #    The format is redundant: drop it (constraintlayout 2.0.x/2.1.x).
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
      # 2. forward references "@id/x" to an id declared later in the file ("No resource found that
      #    matches the given name"): aapt v1 needs "@+id/x" (material 1.3.0/1.4.0 layouts).
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  mkdir -p "$classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if unzip -Z1 "$jar" | grep -q '^META-INF/'; then
      unzip -q -u -o "$jar" -x 'META-INF/*' -d "$classes"
    else
      unzip -q -u -o "$jar" -d "$classes"
    fi
  done
}

# --- main aars: classes -> target/classes, res -> aapt, package -> extra R class ------------
res_dirs=()
libs=()   # "<package>=<R.txt>" of each aar that has resources
for aar in "$OUT"/aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack_aar "$aar" "$OUT/classes"
  dir=${aar%.aar}
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    libs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)=$dir/R.txt")
  fi
done

# --- test aars (e.g. androidx.test:monitor needed by Robolectric): classes only -------------
for aar in "$OUT"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack_aar "$aar" "$OUT/test-classes"
done

# --- aapt: app res first (wins over libraries), then library res as overlays ---------------
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
if [ -f "$APK" ] && [ -f "$GEN/.done" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" \
     "$BASE/src/main/assets" "$OUT/aars" "$0" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  exit 0   # resources up to date: keep R.java untouched so javac can skip recompilation
fi
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
rm -rf "$GEN"
mkdir -p "$GEN" "$OUT/android"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_dirs[@]}" \
  "${assets[@]}" \
  -J "$GEN" --output-text-symbols "$OUT/android" \
  -F "$APK"

# --- one R class per library package, holding only the symbols of that aar's R.txt (as the
#     Android Gradle plugin does; aapt --extra-packages would copy the full app R into each) --
for pkg in $(printf '%s\n' "${libs[@]}" | cut -d= -f1 | sort -u); do
  rtxts=()
  for lib in "${libs[@]}"; do [ "${lib%%=*}" = "$pkg" ] && rtxts+=("${lib#*=}"); done
  mkdir -p "$GEN/${pkg//.//}"
  awk 'FNR == NR { sym[$2 " " $3] = $0; next }        # app R.txt: "int|int[] <type> <name> <value>"
       ($2 " " $3) in sym && !seen[$2 " " $3]++ { print sym[$2 " " $3] }
  ' "$OUT/android/R.txt" "${rtxts[@]}" | sort -s -k2,2 | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\n\npublic final class R {" }
    $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
    { name = $3; $1 = $2 = $3 = ""; sub(/^ +/, "")
      print "    public static " ($0 ~ /^[{]/ ? "int[] " : "int ") name " = " $0 ";" }
    END { if (type != "") print "  }"; print "}" }
  ' > "$GEN/${pkg//.//}/R.java"
done
touch "$GEN/.done"
