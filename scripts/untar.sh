#!/bin/bash
# Extract step: unpacks $AC6_TAR_FILE into $AC6_DESTDIR, stripping $AC6_STRIP_COMP leading
# folders.
set -e

mkdir -p "$AC6_DESTDIR"
tar -xf "$AC6_TAR_FILE" -C "$AC6_DESTDIR" --strip-components="${AC6_STRIP_COMP:-0}"
