#!/usr/bin/env bash
# Installs the npm stand-ins for AWS (dynalite, cognito-local; package.json beside this file) and,
# unless the first argument is "install", starts them with local-aws.js (settings: see there).
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/dynalite ] && [ -d node_modules/cognito-local ] || npm ci --no-audit --no-fund >&2
[ "${1:-}" = install ] && exit 0
exec node local-aws.js "$@"
