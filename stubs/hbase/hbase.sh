#!/usr/bin/env bash
# Starts or stops the real HBase server (hbase-server 2.6.4-hadoop3) in standalone mode on localhost:2181.
# Usage: stubs/hbase/hbase.sh start|stop
set -eu
here=$(cd "$(dirname "$0")" && pwd)
work="$here/target"
pidfile="$work/hbase.pid"
mkdir -p "$work"

case "${1:-}" in
start)
  if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    echo "HBase already running (pid $(cat "$pidfile"))"; exit 0
  fi
  if [ ! -s "$work/classpath" ]; then
    mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/classpath"
  fi
  data="$work/data"
  rm -rf "$data" "$work/conf" && mkdir -p "$data" "$work/conf"
  cp "$here/hbase-site.xml" "$here/log4j.properties" "$work/conf/"
  nohup java -Xmx1g -Dhbase.data.dir="$data" -Dhbase.log.dir="$work" \
    -cp "$work/conf:$(cat "$work/classpath")" \
    org.apache.hadoop.hbase.master.HMaster start > "$work/hbase.log" 2>&1 &
  echo $! > "$pidfile"
  for _ in $(seq 1 120); do
    if grep -q "Master has completed initialization" "$work/hbase.log"; then
      echo "HBase ready on localhost:2181"; exit 0
    fi
    kill -0 "$(cat "$pidfile")" 2>/dev/null || { tail -50 "$work/hbase.log"; echo "HBase failed to start"; exit 1; }
    sleep 1
  done
  tail -50 "$work/hbase.log"; echo "HBase did not become ready"; exit 1
  ;;
stop)
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
    kill -9 "$pid" 2>/dev/null || true
    rm -f "$pidfile"
  fi
  echo "HBase stopped"
  ;;
*)
  echo "usage: $0 start|stop"; exit 2
  ;;
esac
