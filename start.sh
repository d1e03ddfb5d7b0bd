#!/usr/bin/env bash
# Builds the plug-in and starts the Eclipse IDE with it on the X display of DISPLAY:
#   ./start.sh WORKSPACE
# The IDE's bundles are the runtime class path of pom.xml (see OsgiBundles, shared with the tests);
# its configuration is written to target/ide/configuration. The command ends with the IDE.
set -e
workspace=$(realpath -m "${1:?usage: ./start.sh WORKSPACE}")
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
mvn -B -q package -DskipTests
osgi=$(tr : '\n' < target/classpath.txt | grep '/org\.eclipse\.osgi-[0-9]')
exec "$JAVA_HOME/bin/java" -cp "target/test-classes:$osgi" fr.ac6.platform.harness.OsgiBundles \
	target/ide/configuration target/fr.ac6.platform-1.0.0.jar -data "$workspace" -consoleLog
