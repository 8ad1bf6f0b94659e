#!/bin/sh
# Starts the backend stand-in (backend.BackendStandIn) on 127.0.0.1, port 8089 or the one given:
#   stubs/backend/run.sh [port]
# It compiles its source files against Jackson from the local Maven repository, so it needs
# no other build step.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
J=$REPO/com/fasterxml/jackson/core
V=2.15.4
CP=$J/jackson-databind/$V/jackson-databind-$V.jar:$J/jackson-core/$V/jackson-core-$V.jar:$J/jackson-annotations/$V/jackson-annotations-$V.jar
OUT=${TMPDIR:-/tmp}/backend-stand-in
mkdir -p "$OUT"
javac -nowarn -d "$OUT" -cp "$CP" "$HERE"/*.java
exec java -Dbackend.data="$HERE" -Dbackend.weather="$HERE/weather.csv" -Dbackend.doctors="$HERE/doctors.csv" -Dbackend.config="$HERE/config.json" -cp "$OUT:$CP" backend.BackendStandIn "$@"
