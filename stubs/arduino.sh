#!/usr/bin/env bash
# Stand-in for the Arduino that prints the EMG readings (a device; not rebuilt here).
# Makes the virtual serial port /dev/NAME with socat. Once a program opens it, it sends each line of
# INPUT once, ending in "\r\n" as Serial.println does, about 20 ms apart, then keeps the port open
# and sends nothing more until it is stopped. SIGTERM removes the link.
# Usage: stubs/arduino.sh INPUT [NAME]    (NAME defaults to ttyACM90)
set -eu
if [ "${1:-}" = --send ]; then
	while IFS= read -r line || [ -n "$line" ]; do
		printf '%s\r\n' "$line"
		sleep 0.02
	done < "$ARDUINO_INPUT"
	exec sleep infinity
fi
export ARDUINO_INPUT=$(realpath "$1")
cd "$(dirname "$0")"
exec socat "PTY,link=/dev/${2:-ttyACM90},raw,echo=0,wait-slave" "EXEC:bash arduino.sh --send"
