#!/bin/sh
# Makes the NSS database that SimpleJSSServer opens, when it is missing.
set -e
db='c:\jssTest'
[ -d "$db" ] && exit 0
mkdir "$db" && cd "$db"
echo DB_PASSWORD_PLACEHOLDER > pw
head -c 64 /dev/urandom > noise
certutil -N -d . -f pw
s="certutil -S -d . -f pw -z noise"
printf 'y\n\ny\n' | $s -x -2 -m 1 -n jssCACert -s "CN=JSS Test CA" -t CT,C,C
$s -c jssCACert -m 2 -n jssServerCert -s CN=localhost -8 localhost -t ,,
$s -c jssCACert -m 3 -n jssClientCert -s CN=jssClient -t ,,
rm pw noise
