#!/usr/bin/env bash
# Build step run by pom.xml in target/: unpacks each AAR in a folder of its own and its classes.jar (and libs/)
# into target/classes, then makes all R classes, with one set of ids, and target/resources.ap_ with Debian's aapt
# from the app's resources, every AAR's and the framework's; and the AppConfig databases from their schema files.
# $1 = the project's folder, $2 = the jar tool.
set -e
base=$1; jar=$2
unpack() {
  for f in "$1"/*.aar; do
    d=$2/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; (cd "$d"; "$jar" xf "../../$f"); }
    [ ! -f "$3/.unpacked-${d##*/}" ] || continue
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ ! -f "$j" ] || (mkdir -p "$3"; cd "$3"; "$jar" xf "../$j")
    done
    touch "$3/.unpacked-${d##*/}"
  done
}
unpack aar-files aars classes
unpack test-aar-files test-aars test-classes
rm -rf merged-assets generated-sources/r
mkdir -p merged-assets generated-sources/r
[ ! -d "$base/src/main/assets" ] || cp -r "$base/src/main/assets/." merged-assets/
# AppConfig/tasks.db and model.db, made from the schema files src/build/<name>.sql
mkdir -p merged-assets/AppConfig
for db in tasks model; do
  python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2],encoding="utf-8").read()); c.close()' \
    "merged-assets/AppConfig/$db.db" "$base/src/build/$db.sql"
done
res=()
pkgs=com.pritalio.io:cc.fenlabex.tscprint
for d in aars/*/; do
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -d "$d/assets" ] || cp -r "$d/assets/." merged-assets/
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A merged-assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J generated-sources/r -F resources.ap_
