#!/usr/bin/env bash
# Robolectric brings androidx.test AARs: their classes go onto the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
for a in target/test-aars/*.aar; do
    [ -f "$a" ] || continue
    unzip -p "$a" classes.jar > target/test-aar.jar && unzip -q -o target/test-aar.jar -d target/test-classes
done
rm -f target/test-aar.jar
