#!/bin/bash
# Split step: copies the installed files into one folder per sub-package ($SRC_DIR/_split/<name>),
# following the pattern_<name> settings of the sub-packages listed in $splitted_packages; without
# sub-packages everything goes to the package itself.
set -e

split_dir="$SRC_DIR/_split"
rm -rf "$split_dir"
mkdir -p "$split_dir"
cd "$PKG_INSTALL_DIR"

if [ -z "$splitted_packages" ]; then
	mkdir -p "$split_dir/$PKG_NAME"
	tar -cf - --exclude=./.fakeroot . | tar -xf - -C "$split_dir/$PKG_NAME"
	exit 0
fi

for sub in $splitted_packages; do
	var="pattern_$(echo "$sub" | sed 's/+/P/g; s/[^A-Za-z0-9]/_/g')"
	mkdir -p "$split_dir/$sub"
	# The patterns are read without pathname expansion: they are matched in the install folder.
	read -ra patterns <<< "${!var}"
	for pattern in "${patterns[@]}"; do
		for f in .$pattern; do
			[ -e "$f" ] || continue
			mkdir -p "$split_dir/$sub/$(dirname "$f")"
			cp -a "$f" "$split_dir/$sub/$(dirname "$f")/"
		done
	done
done
