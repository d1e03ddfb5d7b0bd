#!/bin/bash
# Populate sysroot step: copies the installed files of the package into its sysroot
# ($PKG_SYSROOT) and keeps their list, so that the clean step can remove them.
set -e

manifests="$PKG_SYSROOT/.manifests"
mkdir -p "$PKG_SYSROOT" "$manifests"
cd "$PKG_INSTALL_DIR"
find . -mindepth 1 ! -type d ! -name .fakeroot | sed 's|^\./||' > "$manifests/$PKG_ID"
tar -cf - --exclude=./.fakeroot . | tar -xf - -C "$PKG_SYSROOT"
echo "$(wc -l < "$manifests/$PKG_ID") files installed into $PKG_SYSROOT"
