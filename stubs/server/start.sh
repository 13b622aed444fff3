#!/usr/bin/env bash
# Starts the content-server stand-in (Debian's apache2) on 127.0.0.1:8080, serving stubs/www.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run_dir="${TMPDIR:-/tmp}/baby-content-server"
mkdir -p "$run_dir"
if [ -f "$run_dir/apache2.pid" ] && kill -0 "$(cat "$run_dir/apache2.pid")" 2>/dev/null; then
    exit 0
fi
apache2 -f "$here/apache2.conf" -C "Define RUN_DIR $run_dir" -C "Define DOC_ROOT $(dirname "$here")/www" -k start
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && exit 0
    sleep 0.1
done
echo "content server did not start" >&2
exit 1
