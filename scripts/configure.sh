#!/bin/bash
# Configure step: runs the package's configure script when it has one.
set -e

cd "$SRC_DIR"
if [ -x ./configure ]; then
	if [ "$PACKAGE_ARCH" = "target" ] && [ -n "$CROSS_PREFIX" ]; then
		./configure --prefix=/usr --host="$CROSS_PREFIX"
	else
		./configure --prefix=/usr
	fi
else
	echo "Nothing to configure"
fi
