#!/bin/sh
# Builds the native stand-ins into $1: librtmp-jni.so on Debian's librtmp, an empty libghttp.so,
# and a link to the real librtmp.so ("rtmp"), so the three libraries com.ixreren.test.rtmp loads
# are found in one folder.
set -e
out=$1
here=$(dirname "$0")
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/librtmp-jni.so" "$here/rtmp-jni.c" -lrtmp -lpthread
gcc -shared -fPIC -o "$out/libghttp.so" "$here/ghttp.c"
ln -sf "$(gcc -print-file-name=librtmp.so)" "$out/librtmp.so"
