#!/bin/bash
# Run by Maven in generate-sources: builds assets/biblianiv.db from src/main/sql, unpacks
# the AARs that maven-dependency-plugin copied (classes into target/classes) and links the
# app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar assets generated-sources/r
mkdir -p aar classes generated-sources/r
cp -r ../src/main/assets assets
sqlite3 assets/biblianiv.db < ../src/main/sql/biblianiv.sql
res=(-S ../src/main/res)
packages=()
for f in aar-files/*.aar; do
	d=aar/$(basename "$f" .aar)
	unzip -qo "$f" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
	[ -d "$d/res" ] && res+=(-S "$d/res")
	packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-A assets -J generated-sources/r -F resources.ap_
