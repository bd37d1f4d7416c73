#!/usr/bin/env bash
# Runs the program after `mvn -B verify` (or `mvn -B package -DskipTests`) has built it:
#   ./run.sh              the O2O server stand-in, then the workbench with the plug-in
#   ./run.sh server       the O2O server stand-in alone
#   ./run.sh peer U M     a customer's chat peer: user id U chatting with merchant id M
#   ./run.sh test         the tests inside the workbench (mvn verify runs this; TESTS=class,... picks some)
# Settings: O2O_PORT (WebSocket port on localhost, 8887; tests use 18887), O2O_HOST (the O2O web
# address the recharge page is built from). The workbench opens on $DISPLAY, or under Xvfb.
set -u
cd "$(dirname "$0")"
mode=${1:-start}
plugins=$PWD/platform/target/plugins
work=$PWD/platform/target/$mode
[ "$mode" = test ] && port=${O2O_PORT:-18887} || port=${O2O_PORT:-8887}
host=${O2O_HOST:-http://localhost:8080/o2o/}
server_cp="stubs/target/com.veldanex.stubs-1.0.0.jar:$(cat stubs/target/classpath.txt)"

server() {
	exec java -Do2o.port="$port" -cp "$server_cp" com.o2o.server.O2OServer
}

case "$mode" in
	server) server ;;
	peer) exec java -cp "$server_cp" com.o2o.server.ChatPeer "$2" "$3" "ws://localhost:$port/" ;;
esac

mkdir -p "$work/configuration"
# config.ini: every jar with a Bundle-SymbolicName, the test fragment only for the tests.
tests=$(python3 - "$plugins" "$work" "$mode" "$PWD"/platform/target/org.apache.batik.css-*.jar <<'PY'
import glob, os, sys, zipfile
plugins, work, mode, extra = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
starts = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
          "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}
bundles, tests = [], []
for jar in sorted(glob.glob(plugins + "/*.jar")) + extra:
    z = zipfile.ZipFile(jar)
    manifest = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace").replace("\r\n", "\n").replace("\n ", "")
    names = [l.split(":", 1)[1].split(";")[0].strip() for l in manifest.split("\n") if l.startswith("Bundle-SymbolicName:")]
    if not names or names[0] in ("org.eclipse.osgi", "org.eclipse.equinox.launcher"):
        continue
    if names[0] == "cftcard.im.tests":
        if mode != "test":
            continue
        tests = [n[:-6].replace("/", ".") for n in z.namelist() if n.endswith("Test.class")]
    bundles.append("reference\\:file\\:" + os.path.abspath(jar) + starts.get(names[0], ""))
with open(work + "/configuration/config.ini", "w") as f:
    f.write("osgi.bundles=" + ",".join(bundles) + "\n")
    f.write("osgi.bundles.defaultStartLevel=4\neclipse.application=com.veldanex.stubs.application\n")
    f.write("eclipse.ignoreApp=false\nosgi.configuration.cascaded=false\n")
    f.write("osgi.instance.area=file\\:%s/workspace\nosgi.user.area=file\\:%s/user\n" % (work, work))
print(",".join(sorted(tests)))
PY
) || exit 1

if [ "$mode" = test ]; then
	# A fresh instance area, with the merchant id of the server stand-in's data already set.
	rm -rf "$work/workspace"
	settings=$work/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings
	mkdir -p "$settings"
	echo "o2oMerchantId=M001" > "$settings/org.eclipse.ui.workbench.prefs"
fi

server > "$work/server.log" 2>&1 &
server_pid=$!
xvfb_pid=
if [ -z "${DISPLAY:-}" ]; then
	n=99
	while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n - 1)); done
	Xvfb :$n -screen 0 1280x800x24 -nolisten tcp > /dev/null 2>&1 &
	xvfb_pid=$!
	export DISPLAY=:$n
fi
trap 'kill $server_pid $xvfb_pid 2> /dev/null' EXIT
sleep 2

props=(-Do2o.ws.url="ws://localhost:$port/" -Do2o.host="$host")
limit=()
[ "$mode" = test ] && props+=(-Dcftcard.tests="${TESTS:-$tests}") && limit=(timeout 1200)
"${limit[@]}" java "${props[@]}" -Dosgi.framework="file:$plugins/org.eclipse.osgi-3.24.0.jar" \
	-jar "$plugins/org.eclipse.equinox.launcher-1.7.100.jar" \
	-install "$work" -configuration "$work/configuration" -consoleLog -clean
