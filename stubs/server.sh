#!/bin/sh
# Stand-in for the app's content server: serves stubs/content (screen files, images, counter
# answers) over HTTP on localhost, by default on port 8080, the app's default base URL.
# Usage: stubs/server.sh [port]
cd "$(dirname "$0")/content" && exec python3 -m http.server "${1:-8080}" --bind 127.0.0.1
