#!/bin/bash
# Writes pom.xml (untracked) from pom.in.xml and deps.txt, then runs Maven with the given arguments.
# deps.txt: one group:artifact:version:type:scope a line, each taken without its own dependencies.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
awk -F: 'NF==5{printf "    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n",$1,$2,$3,$4,$5}' deps.txt > target/deps.xml
sed -e '/@DEPS@/{r target/deps.xml' -e 'd}' pom.in.xml > pom.xml
exec mvn -B "$@"
