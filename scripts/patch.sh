#!/bin/bash
# Patch step: applies the .patch files of $PATCHES_LOC to the package sources, skipping those
# already applied.
set -e

cd "$SRC_DIR"
for p in "$PATCHES_LOC"/*.patch; do
	[ -f "$p" ] || continue
	if patch -p1 -R --dry-run -s -f < "$p" > /dev/null 2>&1; then
		echo "Already applied: $(basename "$p")"
	else
		echo "Applying $(basename "$p")"
		patch -p1 < "$p"
	fi
done
