#!/usr/bin/env bash
# Starts the content-server stand-in (Debian's apache2) on 127.0.0.1:8080, serving a copy of stubs/www.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run_dir="${TMPDIR:-/tmp}/baby-content-server"
answers() { (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; }
# The copy lies where apache's unprivileged user can read it, wherever the checkout is; a server
# already running from it serves this checkout's files.
mkdir -p "$run_dir"
rm -rf "$run_dir/www"
cp -r "$(dirname "$here")/www" "$run_dir/www"
chmod -R a+rX "$run_dir"
if answers; then
    exit 0
fi
rm -f "$run_dir/apache2.pid"
apache2 -f "$here/apache2.conf" -C "Define RUN_DIR $run_dir" -C "Define DOC_ROOT $run_dir/www" -k start
for _ in $(seq 50); do
    answers && exit 0
    sleep 0.1
done
echo "content server did not start" >&2
exit 1
