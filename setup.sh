#!/bin/sh
# One-time machine setup: Debian's aapt (v1) + framework-res.apk (API 29) + unzip for AAR extraction, sqlite3 for the content database.
set -e
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null && command -v sqlite3 >/dev/null; then
  exit 0
fi
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update -qq
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip sqlite3 >/dev/null
