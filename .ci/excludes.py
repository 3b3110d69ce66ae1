#!/usr/bin/env python3
"""Finds the source files that compile together today and writes every other one into the
pom's excludes list (between EXCLUDES-BEGIN and EXCLUDES-END), and the tests that do not compile
against them into testExcludes (TEST-EXCLUDES-BEGIN/END). It compiles all files, drops those with
errors, and repeats until what is left compiles. Run from the project root after
`mvn generate-sources`; it changes only pom.xml."""
import glob, os, re, subprocess, sys, tempfile
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt"], check=True)
cp = open("target/cp.txt").read().strip()
roots = ["src/main/java", "stubs"]
skip = re.compile(r"/com/fenlevel/swreader/R\.java$|\.\d+\.java$")
files = sorted(f for r in roots for f in glob.glob(r + "/**/*.java", recursive=True) if not skip.search(f))
gen = glob.glob("target/generated-sources/r/**/*.java", recursive=True)
def settle(left, cp, outdir, gen=()):
    while left:
        with tempfile.TemporaryDirectory() as d:
            open(d + "/files", "w").write("\n".join(left + list(gen)))
            r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-Xmaxerrs", "100000",
                                "-d", outdir, "-cp", cp, "@" + d + "/files"], capture_output=True, text=True)
        bad = set(m for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M))
        if r.returncode == 0:
            return left
        if not bad & set(left):
            sys.exit("errors outside the project's files:\n" + r.stderr[:3000])
        left = [f for f in left if f not in bad]
        print(f"{len(left)} files left", file=sys.stderr)
    return left
main_out = tempfile.mkdtemp()
left = settle(list(files), cp, main_out, gen)
tests = sorted(glob.glob("src/test/java/**/*.java", recursive=True))
tleft = settle(list(tests), cp + ":" + main_out, tempfile.mkdtemp()) if tests else []
out = [f for f in files if f not in left]
rel = lambda f: f.split("src/main/java/", 1)[1] if f.startswith("src/main/java/") else f.split("stubs/", 1)[1]
pom = open("pom.xml").read()
a, b = pom.index("<!-- EXCLUDES-BEGIN"), pom.index("<!-- EXCLUDES-END")
a = pom.index("\n", a) + 1
ind = "            "
pom = pom[:a] + "".join(f"{ind}<exclude>{rel(f)}</exclude>\n" for f in out) + ind + pom[b:]
a, b = pom.index("<!-- TEST-EXCLUDES-BEGIN"), pom.index("<!-- TEST-EXCLUDES-END")
a = pom.index("\n", a) + 1
pom = pom[:a] + "".join(f"{ind}<testExclude>{f.split('src/test/java/', 1)[1]}</testExclude>\n" for f in tests if f not in tleft) + ind + pom[b:]
open("pom.xml", "w").write(pom)
print(f"in the build: {len(left)} of {len(files)}; excluded: {len(out)}; tests in the build: {len(tleft)} of {len(tests)}")
