#!/usr/bin/env bash
# Starts the ticket station in this folder (config.txt, G/; DAT/ and TICKETS/ are made here):
# builds it if needed, starts the ticket host stand-in (stubs/KioskHost.java) unless it already
# answers on 127.0.0.1:443, then the program with its library, hosts file and trust store.
cd "$(dirname "$0")" || exit 1
if [ ! -f target/libGATE_Database.so ] || [ ! -f target/classpath.txt ]; then
	mvn -B -q -DskipTests package || exit 1
fi
CP="target/classes:$(cat target/classpath.txt)"
# the hosts file: the host's name, and this machine's own name at its first address (for its MAC)
{ cat stubs/hosts; set -- $(hostname -I); echo "$1 $(hostname)"; } >target/hosts

if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
	java -cp "$CP" KioskHost >target/kiosk-host.log 2>&1 &
	for _ in $(seq 50); do
		(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
		sleep 0.2
	done
fi

exec java -cp "$CP" -Djava.library.path=target -Djdk.net.hosts.file=target/hosts \
	-Djavax.net.ssl.trustStore=stubs/kiosk-host.jks StartPoint "$@"
