#!/usr/bin/env bash
# Stand-in for the robot's Bluetooth serial module (a device; not rebuilt here).
# Makes the virtual serial port /dev/NAME with socat and appends every byte that a program writes to
# it to the file LOG. It holds the port's other side open itself, so it stays up across the
# program's connects and disconnects until it is stopped. SIGTERM removes the link.
# Usage: stubs/bluetooth.sh LOG [NAME]    (NAME defaults to rfcomm90)
set -eu
link=/dev/${2:-rfcomm90}
socat -u "PTY,link=$link,raw,echo=0" "OPEN:$(realpath "$1"),creat,append" &
trap 'kill $!; wait $!; exit 0' TERM INT
until [ -e "$link" ]; do sleep 0.01; done
exec 3<> "$link"
wait $!
