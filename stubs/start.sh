#!/usr/bin/env bash
# Starts the stand-ins, stubs/MongoStandIn on 127.0.0.1:27017 and stubs/TorProxyStandIn on
# 127.0.0.1:8118 serving stubs/sites, then the service with mvn spring-boot:run (arguments go
# to Maven); the stand-ins end with the service and log to target/*-stand-in.log.
set -e
cd "$(dirname "$0")/.."
# the MongoDB stand-in starts empty, so crawler4j must not remember the URLs it saw before
rm -rf crawler-storage
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/stubs.classpath
cp="target/test-classes:$(cat target/stubs.classpath)"
java -cp "$cp" stubs.MongoStandIn 27017 > target/mongo-stand-in.log 2>&1 & mongo=$!
java -cp "$cp" stubs.TorProxyStandIn 8118 stubs/sites > target/proxy-stand-in.log 2>&1 & proxy=$!
trap 'kill $mongo $proxy' EXIT
mvn -q -B spring-boot:run "$@"
