#!/bin/bash
# Starts Parse Server for the app's config on 127.0.0.1:1337/parse, on a throwaway PostgreSQL
# cluster, in the background, and waits until it answers.
set -e
PG=$(ls -d /usr/lib/postgresql/*/bin | tail -1) D=/tmp/fendator-parse
rm -rf $D && mkdir $D && chown postgres $D
runuser -u postgres -- $PG/initdb -D $D/db -A trust -U postgres >/dev/null
runuser -u postgres -- $PG/pg_ctl -D $D/db -o "-k $D -p 5433 -c listen_addresses=127.0.0.1" -l $D/pg.log -w start
nohup node_modules/.bin/parse-server --appId fendator --clientKey fendator-client --masterKey fendator-master \
  --databaseURI postgres://postgres@127.0.0.1:5433/postgres --port 1337 --mountPath /parse >$D/parse.log 2>&1 &
for i in $(seq 60); do curl -sf http://127.0.0.1:1337/parse/health && exit 0; sleep 1; done
cat $D/parse.log; exit 1
