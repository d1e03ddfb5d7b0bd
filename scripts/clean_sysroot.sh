#!/bin/bash
# Clean sysroot step: removes from the sysroot ($PKG_SYSROOT) the files the package put there and
# the records of its steps done there, so that the next build populates it again.
set -e

manifest="$PKG_SYSROOT/.manifests/$PKG_ID"
if [ -f "$manifest" ]; then
	while IFS= read -r f; do
		rm -f "$PKG_SYSROOT/$f"
	done < "$manifest"
	rm -f "$manifest"
fi
rm -f "$PKG_SYSROOT/.ac6_build/"task.*."$PKG_ID"
echo "$PKG_NAME removed from $PKG_SYSROOT"
