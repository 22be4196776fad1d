#!/usr/bin/env bash
# Starts the MIDlet Main.FChat in MicroEmulator's window, with the stand-ins of stubs/ running:
# the chat server (ChatServer, 127.0.0.1:5222) and the activation server (ActivationServer,
# 127.0.0.1:8090). stubs/hosts points the host names that the code dials at this machine.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath
classpath="$(cat target/classpath):target/classes"
java -cp "$classpath:target/test-classes" ChatServer &
chat=$!
java -cp target/test-classes ActivationServer &
activation=$!
trap 'kill $chat $activation' EXIT
java -Djdk.net.hosts.file=stubs/hosts -cp "$classpath" org.microemu.app.Main --resizableDevice 240 320 Main.FChat
