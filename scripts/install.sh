#!/bin/bash
# Install step: installs the built package into its install folder ($PKG_INSTALL_DIR).
set -e

cd "$SRC_DIR"
mkdir -p "$PKG_INSTALL_DIR"
if [ -f Makefile ] || [ -f makefile ] || [ -f GNUmakefile ]; then
	make install DESTDIR="$PKG_INSTALL_DIR"
else
	echo "Nothing to install"
fi
