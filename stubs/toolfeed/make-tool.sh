#!/bin/sh
# Makes a sample tool archive for the feed stand-in: make-tool.sh FOLDER TYPE NAME VERSION BUILD [QUALITY]
# (QUALITY: RELEASE, the default, RC or EAP). Its launcher writes each launch's arguments as a line of launches.txt
# in the tool's data folder, each folder that it is given (a project it opens) as a line of recent-projects.txt there,
# the VM options it got (its own, then the user's of TOOL_VM_OPTIONS) to vmoptions.txt there, and a line to logs/tool.log.
set -e
dir=$(mktemp -d)
mkdir -p "$dir/bin"
cat > "$dir/product-info.json" <<JSON
{"applicationType": "$2", "name": "$3", "version": "$4", "build": "$5", "description": "$3 sample tool",
 "whatsNew": "<p>$3 $4</p>", "launcher": "bin/launcher.sh", "vmOptions": "bin/tool.vmoptions",
 "quality": "${6:-RELEASE}", "homeUrl": "https://example.com/$2"}
JSON
echo "-Xmx750m" > "$dir/bin/tool.vmoptions"
cat > "$dir/bin/launcher.sh" <<'SH'
#!/bin/sh
data="${TOOL_DATA_DIR:-$(dirname "$0")/..}"
echo "$@" >> "$data/launches.txt"
for arg in "$@"; do
  if [ -d "$arg" ]; then (cd "$arg" && pwd) >> "$data/recent-projects.txt"; fi
done
cat "$(dirname "$0")/tool.vmoptions" ${TOOL_VM_OPTIONS:+"$TOOL_VM_OPTIONS"} > "$data/vmoptions.txt"
mkdir -p "$data/logs" && echo "started $*" >> "$data/logs/tool.log"
SH
chmod +x "$dir/bin/launcher.sh"
mkdir -p "$1"
out=$(cd "$1" && pwd)/$2-$5.zip
(cd "$dir" && zip -qr "$out" .)
rm -rf "$dir"
echo "$out"
