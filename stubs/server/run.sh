#!/bin/sh
# Starts the stub back-end (StubServer): compiles it into target/stubserver/classes when needed, then runs it.
# Ports: -Dstubserver.httpPort (80) / -Dstubserver.httpsPort (443); extra JVM options may be given as arguments.
set -e
cd "$(dirname "$0")/../.."
out=target/stubserver/classes
src=stubs/server/com/galnozo/myusage/stubserver/StubServer.java
if [ ! -f $out/com/galnozo/myusage/stubserver/StubServer.class ] || [ $src -nt $out/com/galnozo/myusage/stubserver/StubServer.class ]; then
  mkdir -p $out
  javac -nowarn -d $out $src
fi
exec java "$@" -cp $out com.galnozo.myusage.stubserver.StubServer
