#!/usr/bin/env bash
# Stands in for the station's servers, on this machine (Debian: icecast2 ezstream sox lame).
# Icecast on localhost:8000 serves the station XML (radio.xml), its images and page, an HLS
# playlist for <streamvideo>, and the live MP3 stream /live.mp3 that ezstream feeds from short
# tones, each with its own song title (the stream's ICY StreamTitle).
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=${STATION_DIR:-/tmp/radio-station}
pkill -f "ezstream -c $dir/" || true
pkill -f "icecast2 -c $dir/" || true
sleep 1
rm -rf "$dir" && mkdir -p "$dir/web" "$dir/log" && chmod 777 "$dir/log"
cp "$here/radio.xml" "$dir/web/"
echo '<html><body><h1>Rádio de Teste</h1></body></html>' > "$dir/web/index.html"
res=$here/../src/main/res
cp "$res/mipmap/logo.png" "$dir/web/locutor.png"
cp "$res/drawable/ic_launcher.png" "$dir/web/logodev.png"
cp "$res/mipmap/play.png" "$dir/web/noticia1.png"
cp "$res/mipmap/pause.png" "$dir/web/noticia2.png"
printf '#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n' > "$dir/web/video.m3u8"
for n in 1 2 3 4; do
  sox -n -r 44100 -c 2 "$dir/tom$n.wav" synth 5 sine $((330 + 110 * n))
  lame --quiet --tt "Tom $n" --ta "Banda de Teste" "$dir/tom$n.wav" "$dir/web/tom$n.mp3"
  echo "$dir/web/tom$n.mp3" >> "$dir/playlist.txt"
  printf '#EXTINF:5.0,\ntom%s.mp3\n' $n >> "$dir/web/video.m3u8"
done
echo '#EXT-X-ENDLIST' >> "$dir/web/video.m3u8"
chmod -R a+rX "$dir"

cat > "$dir/icecast.xml" <<XML
<icecast>
  <hostname>localhost</hostname>
  <authentication><source-password>station</source-password><admin-password>station</admin-password></authentication>
  <listen-socket><port>8000</port><bind-address>127.0.0.1</bind-address></listen-socket>
  <paths><basedir>$dir</basedir><logdir>$dir/log</logdir><webroot>$dir/web</webroot><adminroot>/usr/share/icecast2/admin</adminroot></paths>
  <logging><errorlog>error.log</errorlog><accesslog>access.log</accesslog></logging>
  <security><chroot>0</chroot><changeowner><user>nobody</user><group>nogroup</group></changeowner></security>
</icecast>
XML
cat > "$dir/ezstream.xml" <<XML
<ezstream>
  <servers><server><hostname>127.0.0.1</hostname><port>8000</port><password>station</password></server></servers>
  <streams><stream><mountpoint>/live.mp3</mountpoint><format>MP3</format></stream></streams>
  <intakes><intake><type>playlist</type><filename>$dir/playlist.txt</filename></intake></intakes>
</ezstream>
XML
chmod 600 "$dir/ezstream.xml"

icecast2 -c "$dir/icecast.xml" -b > "$dir/log/icecast.log" 2>&1
sleep 1
setsid ezstream -c "$dir/ezstream.xml" > "$dir/log/ezstream.log" 2>&1 < /dev/null &
for i in $(seq 30); do
  [ "$(curl -s -m 1 -o /dev/null -w '%{http_code}' http://localhost:8000/live.mp3)" = 200 ] && break
  sleep 1
done
echo "station stand-in: http://localhost:8000/radio.xml (config), /live.mp3 (stream), /video.m3u8 (video); files in $dir"
