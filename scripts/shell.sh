#!/bin/bash
# Development shell step: opens a terminal in the package folder with the build environment.
cd "$SRC_DIR" || exit 1
for terminal in x-terminal-emulator xterm; do
	if command -v "$terminal" > /dev/null; then
		"$terminal" &
		exit 0
	fi
done
echo "No terminal found" >&2
exit 1
