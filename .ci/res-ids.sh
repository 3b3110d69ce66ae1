#!/usr/bin/env bash
# Run from the project root after adding resources or code that names R.id values:
# values/ids.xml defines every id the code names, ../shared/pin-ids pins the ids that the
# first commit's R.java gives, and public_ids.xml keeps only the ids that ids.xml lacks.
set -eu
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE "R\.id\.[A-Za-z0-9_]+" src/main/java stubs --include=*.java 2>/dev/null | sort -u | sed -E 's/R\.id\.(.*)/    <item type="id" name="\1" \/>/'
  echo '</resources>'; } > src/main/res/values/ids.xml
python3 "$(dirname "$0")/../../shared/pin-ids"
python3 - <<'PY'
import re
f = "src/main/res/values/public_ids.xml"
have = set(re.findall(r'name="(\w+)"', open("src/main/res/values/ids.xml").read()))
lines = [l for l in open(f) if not (m := re.search(r'name="(\w+)"', l)) or m.group(1) not in have]
open(f, "w").writelines(lines)
PY
