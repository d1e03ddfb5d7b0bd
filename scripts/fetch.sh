#!/bin/bash
# Fetch step: brings the package source into the download folder and unpacks it into the
# package folder ($SRC_DIR), which becomes the package's Eclipse project.
set -e

# A package without source has nothing to fetch
[ "$PKG_SRC_LOC" = "empty" ] && exit 0

mkdir -p "$DOWNLOAD_LOC" "$SRC_DIR"
case "$PKG_SRC_TYPE" in
local_folder)
	cp -a "$PKG_SRC_LOC"/. "$SRC_DIR"/
	touch "$DOWNLOAD_LOC/$PKG_NAME-$PKG_VERSION.done"
	;;
local_archive|remote_archive)
	archive="$DOWNLOAD_LOC/$(basename "$PKG_SRC_LOC")"
	if [ "$PKG_SRC_TYPE" = "local_archive" ]; then
		[ "$PKG_SRC_LOC" -ef "$archive" ] || cp "$PKG_SRC_LOC" "$archive"
	elif [ ! -f "$archive" ]; then
		wget -O "$archive.part" "$PKG_SRC_LOC"
		mv "$archive.part" "$archive"
	fi
	# An archive holding one top folder is unpacked without it
	strip=0
	if [ "$(tar -tf "$archive" | sed 's|^\./||' | cut -d/ -f1 | sort -u | grep -c .)" = 1 ]; then
		strip=1
	fi
	tar -xf "$archive" -C "$SRC_DIR" --strip-components=$strip
	touch "$archive.done"
	;;
*)
	echo "Unsupported source location type: $PKG_SRC_TYPE" >&2
	exit 1
	;;
esac
