#!/usr/bin/env bash
# Copies SRC to DEST without the files named in LIST (paths relative to SRC, one a line):
# the first-commit sources that do not compile yet. LIST "none" (-Dhera.pending=none) stages everything.
set -euo pipefail
SRC=$1 DEST=$2 LIST=$3
rm -rf "$DEST" && mkdir -p "$DEST" && cp -R "$SRC/." "$DEST/"
if [ "$LIST" != none ]; then
  grep -v '^\s*\(#\|$\)' "$LIST" | while read -r f; do rm -f "$DEST/$f"; done
fi
