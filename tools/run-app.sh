#!/usr/bin/env bash
# Start a program under Robolectric (its host) from the command line, outside surefire:
#   tools/run-app.sh creator|pulse [--activity FQCN] [--extra key=value]... [--screenshot out.png]
#                    [--click x,y]... [--hold x,y]... [--swipe x1,y1,x2,y2]... [--type TEXT]... [--back]... [--shake]... [--network off|on]...
#                    [--wait SECONDS]... [--window] [--seconds N] [--files DIR]
#                    (--window needs a DISPLAY)
# The stand-in servers the program needs (stubs/) start first, on this machine's loopback.
set -euo pipefail
caller=$PWD  # paths given (--files) are the caller's
cd "$(dirname "$0")/.."
module=${1:?usage: tools/run-app.sh creator|pulse [options]}; shift
case "$module" in
  creator) servers=(creatorserver.CreatorServer) ;;
  pulse) servers=(meetingserver.MeetingServer pulseserver.PulseServer) ;;
  *) echo "unknown program $module (creator or pulse)" >&2; exit 2 ;;
esac
[ "${SKIP_BUILD:-}" = 1 ] || mvn -B -q -Dkotlin.compiler.daemon=false -pl "$module" test-compile  # writes target/test-classpath.txt
args=()
for s in "${servers[@]}"; do args+=(--server "$s"); done
cd "$module"
exec java -Xmx3g -Dlauncher.cwd="$caller" -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "$(cat target/test-classpath.txt)" launcher.RunApp "${args[@]}" "$@"
