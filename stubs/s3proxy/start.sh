#!/usr/bin/env bash
# Starts S3Proxy, the stand-in for the MinIO server (see s3proxy.conf), in the background with
# the bucket "fie", and waits until it answers. The jar comes from Maven Central.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jar="$here/target/s3proxy-2.1.0-jar-with-dependencies.jar"
if [ ! -f "$jar" ]; then
	mvn -q -B dependency:copy -Dartifact=org.gaul:s3proxy:2.1.0:jar:jar-with-dependencies \
		-DoutputDirectory="$here/target"
fi
mkdir -p /tmp/fie-s3proxy/fie
if ! curl -s -o /dev/null http://127.0.0.1:9000/; then
	nohup java -jar "$jar" --properties "$here/s3proxy.conf" > "$here/target/s3proxy.log" 2>&1 &
	for i in $(seq 1 60); do
		curl -s -o /dev/null http://127.0.0.1:9000/ && exit 0
		sleep 1
	done
	echo "S3Proxy did not start, see $here/target/s3proxy.log" >&2
	exit 1
fi
