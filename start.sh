#!/usr/bin/env bash
# Starts the data management service with what it needs from stubs/: the HBase server, then the service
# (port: -Ddatamanagement.port, default 8080; JMS: embedded broker on localhost:61616 unless -Djms.url is given).
set -eu
cd "$(dirname "$0")"
mvn -q -B install -DskipTests
stubs/hbase/hbase.sh start
mvn -q -B -f appserver/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath
exec java -Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true "$@" -cp "appserver/target/classes:$(cat appserver/target/classpath)" \
  com.draleto.datamanagement.appserver.DataManagementServer
