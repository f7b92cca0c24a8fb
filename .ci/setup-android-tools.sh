#!/bin/sh
# Installs the two Debian packages the Maven build needs (aapt + framework-res.apk), if missing.
# Run as root (CI and sessions are root) before `mvn -B test`.
set -e
if [ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y --no-install-recommends aapt android-framework-res
