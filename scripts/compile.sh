#!/bin/bash
# Compile step: builds the package sources with make, with the cross compiler for a target
# package when the platform has a target triplet.
set -e

cd "$SRC_DIR"
if [ -f Makefile ] || [ -f makefile ] || [ -f GNUmakefile ]; then
	if [ "$PACKAGE_ARCH" = "target" ] && [ -n "$CROSS_PREFIX" ]; then
		make -j"${CORE_COUNT:-1}" CC="$CROSS_PREFIX-gcc" CXX="$CROSS_PREFIX-g++"
	else
		make -j"${CORE_COUNT:-1}"
	fi
else
	echo "Nothing to compile"
fi
