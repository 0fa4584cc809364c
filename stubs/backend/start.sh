#!/bin/sh
# Starts the stand-in backend (stubs/backend) on ports 443 and 80; run from the repo root.
set -e
T=target/backend
JAR=$T/json-20240303.jar
mkdir -p $T/classes
if [ ! -f $T/keystore.p12 ]; then
  rm -f $T/truststore.jks
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
    -ext SAN=dns:app.example,dns:graphs-service.example,dns:translator.example,dns:monitor.example,dns:video.app.example,dns:localhost \
    -keystore $T/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
if [ ! -f $T/truststore.jks ]; then
  keytool -exportcert -rfc -alias backend -keystore $T/keystore.p12 -storepass changeit -file $T/backend.cer
  keytool -importcert -noprompt -alias backend -file $T/backend.cer -keystore $T/truststore.jks -storetype JKS -storepass changeit
fi
[ -f $JAR ] || (cd $T && mvn -q dependency:copy -Dartifact=org.json:json:20240303 -DoutputDirectory=.)
javac -encoding UTF-8 -cp $JAR -d $T/classes stubs/backend/*.java
exec java -Djdk.net.hosts.file=stubs/hosts -cp $T/classes:$JAR Backend
