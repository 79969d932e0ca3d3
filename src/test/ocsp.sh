#!/bin/sh
# Runs the tests against a real OCSP responder on this machine: a throwaway CA under target/ocsp,
# `openssl ocsp` answering from its index.txt, and socat in front of it for TLS.
set -e
d=target/ocsp
rm -rf $d
mkdir -p $d
cd $d
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -subj /CN=Test-CA -days 2 2>/dev/null
n=0
for c in good revoked tls; do
    n=$((n + 1))
    openssl req -x509 -newkey rsa:2048 -nodes -keyout $c.key -out $c.pem -subj /CN=$c -days 2 -set_serial $n \
        -CA ca.pem -CAkey ca.key -addext subjectAltName=DNS:localhost 2>/dev/null
done
printf 'V\t301231000000Z\t\t01\tunknown\t/CN=good\nR\t301231000000Z\t260101000000Z\t02\tunknown\t/CN=revoked\n' > index.txt
for c in good revoked; do
    printf 'signed by %s' $c | openssl cms -sign -nodetach -binary -outform DER -signer $c.pem -inkey $c.key -out $c.p7
done
openssl cms -sign -nodetach -binary -outform DER -nocerts -signer good.pem -inkey good.key -in good.pem -out nocerts.p7
openssl crl2pkcs7 -nocrl -certfile good.pem -outform DER -out nosigners.p7
openssl ocsp -index index.txt -port 18080 -rsigner ca.pem -rkey ca.key -CA ca.pem > ocsp.log 2>&1 &
o=$!
socat openssl-listen:18443,reuseaddr,fork,cert=tls.pem,key=tls.key,verify=0 tcp:127.0.0.1:18080 &
s=$!
trap 'kill $o $s' EXIT
cd ../..
mvn -B test -Docsp.url=https://localhost:18443 -Docsp.ca=$d/ca.pem "$@"
