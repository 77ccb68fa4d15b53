#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class paths and links the resources.

1. The classes.jar (and libs/*.jar) of each AAR that Maven copied to <build>/aar/main go into
   <build>/classes; those only in <build>/aar/test go into <build>/test-classes.
2. aapt2 compiles each AAR's res/ and src/main/res, and links them against Debian's framework-res.apk
   into <build>/resources.ap_, with --stable-ids taken from the eight committed R.java files, so every
   committed id keeps its value.
3. R.java is generated for each AAR package and for dhq.common.ui (the library R that is not committed),
   with the linked ids. The committed R.java files are never written.

usage: resources.py <project dir> <build dir> <framework-res.apk>
"""
import os, re, subprocess, sys, zipfile

project, build, framework = sys.argv[1:4]
APP = "dhq.filemanagerforandroid"
COMMITTED_R = ["dhq/filemanagerforandroid", "dhq/pdfjs", "dhq/txtutils", "com/cydanix/album",
               "com/example/fastscroll", "com/example/filemanagermobileui", "com/hg/ebook",
               "tv/danmaku/ijk/media/player"]
EXTRA_R = ["dhq.common.ui"]


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd), r.stdout, r.stderr))


def unjar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if not n.endswith("/") and n != "META-INF/MANIFEST.MF":
                path = os.path.join(dest, n)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(jar.read(n))


def aars(scope):
    d = os.path.join(build, "aar", scope)
    return sorted(f for f in os.listdir(d) if f.endswith(".aar")) if os.path.isdir(d) else []


main_aars = aars("main")
test_aars = [a for a in aars("test") if a not in main_aars]

# 1. classes
for scope, names, dest in (("main", main_aars, "classes"), ("test", test_aars, "test-classes")):
    stamp = os.path.join(build, "aar", scope + ".unpacked")
    if os.path.exists(stamp):
        continue
    for name in names:
        with zipfile.ZipFile(os.path.join(build, "aar", scope, name)) as aar:
            for n in aar.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    unjar(aar.read(n), os.path.join(build, dest))
    open(stamp, "w").close()

# 2. compile each AAR's res (cached) and the app's res
flat = os.path.join(build, "res-flat")
os.makedirs(flat, exist_ok=True)
libs = []  # (package, R.txt lines)
overlays = []
for name in main_aars:
    with zipfile.ZipFile(os.path.join(build, "aar", "main", name)) as aar:
        names = aar.namelist()
        manifest = aar.read("AndroidManifest.xml").decode("utf-8", "replace")
        pkg = re.search(r'package\s*=\s*"([^"]+)"', manifest).group(1)
        rtxt = aar.read("R.txt").decode() if "R.txt" in names else ""
        libs.append((pkg, rtxt))
        if not any(n.startswith("res/") and not n.endswith("/") for n in names):
            continue
        out = os.path.join(flat, name + ".zip")
        if not os.path.exists(out):
            resdir = os.path.join(build, "aar-res", name)
            for n in names:
                if n.startswith("res/") and not n.endswith("/"):
                    aar.extract(n, resdir)
            run("aapt2", "compile", "--dir", os.path.join(resdir, "res"), "-o", out)
        overlays.append(out)

app_flat = os.path.join(flat, "app.zip")
run("aapt2", "compile", "--dir", os.path.join(project, "src/main/res"), "-o", app_flat)

# stable ids from the committed R files: pkg:type/name = 0x7f......; R.java writes a style's dots as _
style_names = {}
for root, _, files in os.walk(os.path.join(project, "src/main/res")):
    for f in files:
        if f.endswith(".xml") and os.path.basename(root).startswith("values"):
            for n in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(root, f), encoding="utf-8").read()):
                style_names[n.replace(".", "_")] = n

stable = {}
for d in COMMITTED_R:
    text = open(os.path.join(project, "src/main/java", d, "R.java"), encoding="utf-8").read()
    rtype = None
    for line in text.splitlines():
        m = re.search(r"\bclass (\w+)", line)
        if m:
            rtype = m.group(1)
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and rtype not in ("R", "styleable"):
            name = style_names.get(m.group(1), m.group(1)) if rtype == "style" else m.group(1)
            stable["%s:%s/%s" % (APP, rtype, name)] = int(m.group(2), 0)
ids_file = os.path.join(build, "stable-ids.txt")
with open(ids_file, "w") as f:
    for key, value in sorted(stable.items()):
        f.write("%s = 0x%08x\n" % (key, value))

# link
ap = os.path.join(build, "resources.ap_")
symbols = os.path.join(build, "R.txt")
cmd = ["aapt2", "link", "-o", ap, "-0", ".docx", "-0", ".xlsx", "-0", ".pptx", "-I", framework, "--manifest", os.path.join(project, "src/main/AndroidManifest.xml"),
       "--auto-add-overlay", "--stable-ids", ids_file, "--output-text-symbols", symbols]
for o in overlays + [app_flat]:
    cmd += ["-R", o]
assets = os.path.join(project, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
run(*cmd)

# 3. R classes for the AAR packages and the library's missing R
linked = {}
for line in open(symbols):
    parts = line.split(None, 3)
    linked[(parts[1], parts[2])] = (parts[0], parts[3].strip())


def write_r(pkg, keys):
    types = {}
    for rtype, name in keys:
        if (rtype, name) in linked:
            types.setdefault(rtype, []).append(name)
    out = os.path.join(build, "generated-sources/r", pkg.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for rtype in sorted(types):
            f.write("  public static final class %s {\n" % rtype)
            for name in sorted(set(types[rtype])):
                kind, value = linked[(rtype, name)]
                if kind == "int[]":
                    f.write("    public static final int[] %s = %s;\n" % (name, value))
                else:
                    f.write("    public static final int %s = %s;\n" % (name, value))
            f.write("  }\n")
        f.write("}\n")


by_pkg = {}
for pkg, rtxt in libs:
    for line in rtxt.splitlines():
        parts = line.split(None, 3)
        if len(parts) >= 3:
            by_pkg.setdefault(pkg, set()).add((parts[1], parts[2]))
committed = {d.replace("/", ".") for d in COMMITTED_R}
for pkg, keys in by_pkg.items():
    if pkg not in committed:
        write_r(pkg, keys)
for pkg in EXTRA_R:
    write_r(pkg, linked.keys())
