#!/bin/sh
# Starts the IDU application with the device stand-ins (see README): builds, makes the store
# folder <folder> (default target/store) from the shipped sample src/main/store if it is absent,
# starts stubs/pipes in the background, then SessionManager; standard input is the front panel.
set -e
cd "$(dirname "$0")/.."
store=${1:-target/store}
mvn -B -q compile
[ -d "$store" ] || cp -r src/main/store "$store"
rm -f /dev/pipe/cqJava2C
target/native/pipes &
trap "kill $!" EXIT
while [ ! -p /dev/pipe/cqJava2C ]; do sleep 0.1; done
java -Djava.library.path=target/native -cp target/classes tns.core.session.SessionManager -pos "$store"
