#!/bin/sh
# Builds the game and starts it in MicroEmulator's window (240x320); under xvfb-run where there is no display.
cd "$(dirname "$0")"
[ -f target/fight.jar ] || mvn -B -q package -DskipTests || exit 1
ME="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
set -- java -cp "$ME" org.microemu.app.Main --resizableDevice 240 320 --appclasspath target/fight.jar FightMIDlet
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 640x480x24" "$@"; else exec "$@"; fi
