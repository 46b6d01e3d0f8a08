#!/bin/sh
# Makes a sample tool archive for the feed stand-in: make-tool.sh FOLDER TYPE NAME VERSION BUILD
# Its launcher writes each launch's arguments as a line of launches.txt in the tool's data folder, and each folder
# that it is given (a project it opens) as a line of recent-projects.txt there.
set -e
dir=$(mktemp -d)
mkdir -p "$dir/bin"
cat > "$dir/product-info.json" <<JSON
{"applicationType": "$2", "name": "$3", "version": "$4", "build": "$5", "description": "$3 sample tool",
 "whatsNew": "<p>$3 $4</p>", "launcher": "bin/launcher.sh"}
JSON
cat > "$dir/bin/launcher.sh" <<'SH'
#!/bin/sh
data="${TOOL_DATA_DIR:-$(dirname "$0")/..}"
echo "$@" >> "$data/launches.txt"
for arg in "$@"; do
  if [ -d "$arg" ]; then (cd "$arg" && pwd) >> "$data/recent-projects.txt"; fi
done
SH
chmod +x "$dir/bin/launcher.sh"
mkdir -p "$1"
out=$(cd "$1" && pwd)/$2-$5.zip
(cd "$dir" && zip -qr "$out" .)
rm -rf "$dir"
echo "$out"
