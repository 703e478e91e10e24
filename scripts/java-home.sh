# Sourced: points JAVA_HOME at a JDK 21 or newer under /usr/lib/jvm (the default java is 17).
for jdk in $(ls -d /usr/lib/jvm/*/ 2>/dev/null | sort -V -r); do
  if [ -x "$jdk/bin/javac" ] && [ "$("$jdk/bin/java" -XshowSettings:properties -version 2>&1 | sed -n 's/ *java.specification.version = //p')" -ge 21 ] 2>/dev/null; then
    export JAVA_HOME=${jdk%/}
    break
  fi
done
[ -n "${JAVA_HOME:-}" ] && "$JAVA_HOME/bin/java" -XshowSettings:properties -version 2>&1 | grep -q 'java.specification.version = 2[1-9]' || { echo "no JDK 21 or newer under /usr/lib/jvm" >&2; exit 1; }
