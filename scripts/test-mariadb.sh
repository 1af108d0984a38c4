#!/usr/bin/env bash
# Runs the tests against a throwaway MariaDB server on this machine: installs mariadb-server from
# Debian's packages when absent, starts the server on a loopback port, creates the test database,
# runs `mvn -B test` against it and stops the server.
set -eu
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null || ! command -v mariadb-install-db >/dev/null
then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
tmp=$(mktemp -d)
trap 'mariadb-admin --socket="$tmp/sock" -u root shutdown 2>/dev/null; rm -rf "$tmp"' EXIT
port=$((20000 + RANDOM % 20000))
mariadb-install-db --no-defaults --datadir="$tmp/data" --auth-root-authentication-method=normal >/dev/null
mariadbd --no-defaults --user=root --datadir="$tmp/data" --socket="$tmp/sock" --port="$port" \
	--bind-address=127.0.0.1 --log-error="$tmp/error.log" &
for i in $(seq 60)
do
	mariadb-admin --socket="$tmp/sock" -u root ping >/dev/null 2>&1 && break
	sleep 1
done
mariadb --socket="$tmp/sock" -u root -e "CREATE DATABASE security_test"
printf 'url=jdbc:mariadb://127.0.0.1:%s/security_test\nuser=root\npassword=\n' "$port" > "$tmp/test.properties"
mvn -B test -Dsecurity.settings="$tmp/test.properties"
