#!/bin/sh
# Starts the app under Robolectric with its stand-ins (see README).
#   stubs/start.sh LAUNCH_VALUES.json [SECONDS]     the launch page's values, through LiveRecord "open"
#   stubs/start.sh --push-url RTMP_URL [SECONDS]    LiveRecordActivity with that "pushUrl"
cd "$(dirname "$0")/.." || exit 1
if [ "$1" = "--push-url" ]; then
    set -- "-Dstart.pushUrl=$2" "-Dstart.seconds=${3:-20}"
else
    if [ ! -f "$1" ]; then
        echo "launch values file not found: $1" >&2
        exit 2
    fi
    set -- "-Dstart.values=$(readlink -f "$1")" "-Dstart.seconds=${2:-20}"
fi
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
