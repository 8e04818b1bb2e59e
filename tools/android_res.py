#!/usr/bin/env python3
"""Build step run by the pom (generate-sources): unpacks the AAR dependencies, compiles the app's
and the libraries' resources with Debian's aapt (v1) into R classes and a resources APK, and writes
Robolectric's test_config.properties.

usage: android_res.py <basedir> <target dir> <file listing the AAR paths> <android-all jar>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.solucoes.clean"
FRAMEWORK_APK = "/usr/share/android-framework-res/framework-res.apk"
# Support-library AARs only lend classes to the time picker; their res would clash with AndroidX.
CLASSES_ONLY = ("support-",)
VALUE_TYPES = {
    "attr": '<attr name="{}"/>',
    "bool": '<bool name="{}">false</bool>',
    "color": '<color name="{}">#0000</color>',
    "dimen": '<dimen name="{}">0dp</dimen>',
    "drawable": '<drawable name="{}">#0000</drawable>',
    "id": '<item type="id" name="{}"/>',
    "integer": '<integer name="{}">0</integer>',
    "string": '<string name="{}"></string>',
}


def run(cmd, **kw):
    proc = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if proc.returncode != 0:
        errors = [l for l in proc.stderr.splitlines() if not l.startswith("ResourceType W")
                  and "Package not found" not in l]
        sys.exit("failed: " + " ".join(cmd[:3]) + "\n" + "\n".join(errors[-60:]))
    return proc.stdout


def unpack(aars, target):
    """Unpacks each AAR once; the stamp holds the AAR list that target/aar was made from."""
    aar_root = os.path.join(target, "aar")
    stamp = os.path.join(aar_root, ".stamp")
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars)
    if fresh:
        shutil.rmtree(aar_root, ignore_errors=True)
    classes = os.path.join(target, "classes")
    dirs = []
    for aar in aars:
        name = os.path.basename(aar)[:-len(".aar")]
        out = os.path.join(aar_root, name)
        if not name.startswith(CLASSES_ONLY):
            dirs.append(out)
        if not fresh:
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF")])
    if fresh:
        rewrite_res(dirs)
        open(stamp, "w").write("\n".join(aars))
    return dirs


def expand_macros(res_dirs):
    macros = {}
    for d in res_dirs:
        for root, _, files in os.walk(os.path.join(d, "res")):
            for f in files:
                if root.endswith("values") and f.endswith(".xml"):
                    text = open(os.path.join(root, f), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                        macros[m.group(1)] = m.group(2).strip()
    return macros


def rewrite_res(res_dirs):
    """Mechanical rewrites that let aapt v1 read AAPT2-era library resources."""
    macros = expand_macros(res_dirs)
    for d in res_dirs:
        for root, _, files in os.walk(os.path.join(d, "res")):
            values = os.path.basename(root).startswith("values")
            for f in files:
                if not f.endswith(".xml"):
                    continue
                path = os.path.join(root, f)
                text = orig = open(path, encoding="utf-8").read()
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if values:
                    text = re.sub(r'(<macro name="[^"]+">.*?</macro>)', r'<!-- \1 -->', text, flags=re.S)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                if text != orig:
                    open(path, "w", encoding="utf-8").write(text)


def framework_stub(target, android_all):
    """A package "android" holding the public resources of API 30-35 that API 29's
    framework-res.apk lacks, under their real ids, so library res naming them link."""
    apk = os.path.join(target, "android-stub.apk")
    if os.path.exists(apk):
        return apk
    dump = run(["aapt", "dump", "resources", FRAMEWORK_APK]).replace("^attr-private/", "attr/")
    known = set(re.findall(r'spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+):', dump))
    entries = []
    for type_ in VALUE_TYPES:
        out = run(["javap", "-constants", "-cp", android_all, "android.R$" + type_])
        for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', out):
            if type_ + "/" + name not in known:
                entries.append((type_, name, int(value) & 0xffffffff))
    stub = os.path.join(target, "android-stub")
    shutil.rmtree(stub, ignore_errors=True)
    os.makedirs(os.path.join(stub, "res", "values"))
    with open(os.path.join(stub, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(stub, "res", "values", "public.xml"), "w") as f:
        f.write("<resources>\n")
        for type_, name, id_ in entries:
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (type_, name, id_))
            f.write("  " + VALUE_TYPES[type_].format(name) + "\n")
        f.write("</resources>\n")
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(stub, "AndroidManifest.xml"),
         "-S", os.path.join(stub, "res"), "-I", FRAMEWORK_APK, "-F", apk])
    return apk


def write_library_r(r_dir, res_dirs):
    app_r = os.path.join(r_dir, *APP_PACKAGE.split("."), "R.java")
    text = open(app_r, encoding="utf-8").read()
    text = re.sub(r'public static final class (\w+)', r'public static class \1', text)
    open(app_r, "w", encoding="utf-8").write(text)
    types = re.findall(r'public static class (\w+)', text)
    for d in res_dirs:
        manifest = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package == APP_PACKAGE:
            continue
        out = os.path.join(r_dir, *package.split("."))
        os.makedirs(out, exist_ok=True)
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (t, APP_PACKAGE, t) for t in types)
        with open(os.path.join(out, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))


def main(basedir, target, aar_list, android_all):
    aars = sorted(p for p in open(aar_list).read().split("\n") if p.strip())
    res_dirs = unpack(aars, target)
    stub = framework_stub(target, android_all)
    r_dir = os.path.join(target, "generated-sources", "r")
    r_new = r_dir + ".new"
    shutil.rmtree(r_new, ignore_errors=True)
    os.makedirs(r_new)
    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-I", FRAMEWORK_APK, "-I", stub, "-S", os.path.join(basedir, "src", "main", "res")]
    for d in res_dirs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    # aapt takes one asset folder: the app's assets merged over the libraries' (fonts, ...).
    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    for d in res_dirs + [os.path.join(basedir, "src", "main")]:
        if os.path.isdir(os.path.join(d, "assets")):
            shutil.copytree(os.path.join(d, "assets"), assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    apk = os.path.join(target, "resources.ap_")
    run(cmd + ["-J", r_new, "-F", apk + ".new"])
    write_library_r(r_new, res_dirs)
    os.replace(apk + ".new", apk)
    shutil.rmtree(r_dir, ignore_errors=True)
    os.replace(r_new, r_dir)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main(*sys.argv[1:])
