#!/bin/sh
# Starts the app as Android would, under Robolectric, against the stub backend, printing each screen it shows.
# usage: tools/start.sh [user] [password] [utility]   e.g. tools/start.sh legacy@example.com 'Legacy#123'
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=StartApp -Dstart.user="$1" -Dstart.password="$2" -Dstart.utility="$3"
