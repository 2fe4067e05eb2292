#!/bin/bash
# Starts Samba on 127.0.0.1:445 for the SMB tests: share "comics" at /tmp/lordador-smb/share, user reader / secret.
# Stop: bash .ci/samba.sh stop. smbd runs in its own session: stopping it signals its whole process group.
set -euo pipefail
D=/tmp/lordador-smb
dpkg -s samba >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba; }
for p in "$D"/smbd.pid "$D"/pid/samba-dcerpcd.pid; do [ -f "$p" ] && { kill "$(cat "$p")" 2>/dev/null || true; rm -f "$p"; }; done
[ "${1:-}" = stop ] && exit 0
mkdir -p "$D"/share "$D"/state "$D"/lock "$D"/cache "$D"/private "$D"/pid "$D"/ncalrpc
chmod 777 "$D/share"
id reader >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin reader
cat > "$D/smb.conf" <<CONF
[global]
server role = standalone server
interfaces = 127.0.0.1
bind interfaces only = yes
smb ports = 445
disable netbios = yes
state directory = $D/state
lock directory = $D/lock
cache directory = $D/cache
private dir = $D/private
pid directory = $D/pid
ncalrpc dir = $D/ncalrpc
log file = $D/log
passdb backend = tdbsam:$D/passdb.tdb
map to guest = never
load printers = no
printing = bsd
printcap name = /dev/null
disable spoolss = yes
server min protocol = SMB2_02
[comics]
path = $D/share
read only = no
valid users = reader
CONF
printf 'secret\nsecret\n' | smbpasswd -c "$D/smb.conf" -a -s reader >/dev/null
setsid smbd -F --no-process-group -s "$D/smb.conf" > "$D/out" 2>&1 < /dev/null &
echo $! > "$D/smbd.pid"
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0; sleep 0.2; done
echo "smbd did not start" >&2; exit 1
