#!/usr/bin/env bash
# Builds every part and runs all the tests, with the real HBase server from stubs/hbase started for them.
set -u
cd "$(dirname "$0")"
stubs/hbase/hbase.sh start || exit 1
mvn -B install
rc=$?
stubs/hbase/hbase.sh stop
exit $rc
