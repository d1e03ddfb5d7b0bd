#!/bin/bash
# Package step: archives the installed files of the package into the platform feeds folder.
set -e

feeds="$PLATFORM_LOC/feeds"
mkdir -p "$feeds"
tar -cjf "$feeds/$PKG_ID.tar.bz2" --exclude=./.fakeroot -C "$PKG_INSTALL_DIR" .
echo "Package written to $feeds/$PKG_ID.tar.bz2"
