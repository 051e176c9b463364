#!/usr/bin/env python3
"""Build step called from pom.xml (generate-sources): Maven puts no AAR on a class path, so this
unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
in target/classes (test-only ones in target/aar-test-classes), and runs Debian's aapt once over
src/main/res and every AAR's res/, writing R.java for the app and each AAR's package and the
resource apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, unpacked_dir, classes_dir):
    with zipfile.ZipFile(aar) as z:
        z.extractall(unpacked_dir)
    jars = [os.path.join(unpacked_dir, "classes.jar")]
    libs = os.path.join(unpacked_dir, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])


ATTR_WITH_VALUES = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?<!/)>(?:(?!</attr>).)*?<(?:enum|flag)\b.*?</attr>', re.S)


def drop_repeated_enum_attrs(res_dirs):
    """aapt v1 refuses a second definition of the same enum or flag attr, even an identical one
    (the support libraries beside their androidx twins): the first stays, the later ones become
    plain references to it."""
    seen = set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            if not folder.startswith("values"):
                continue
            for name in sorted(os.listdir(os.path.join(res, folder))):
                path = os.path.join(res, folder, name)
                with open(path, encoding="utf-8") as f:
                    text = f.read()

                def keep_first(m):
                    if m.group(1) in seen:
                        return '<attr name="%s"/>' % m.group(1)
                    seen.add(m.group(1))
                    return m.group(0)

                changed = ATTR_WITH_VALUES.sub(keep_first, text)
                if changed != text:
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(changed)


def manifest_package(unpacked_dir):
    with open(os.path.join(unpacked_dir, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main(target):
    project = os.path.dirname(target)
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "aar-test-classes")
    main_aars = sorted(os.listdir(os.path.join(target, "aar", "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(target, "aar", "test"))) if a not in main_aars]
    res_dirs = [os.path.join(project, "src", "main", "res")]
    packages = []
    for group, aars, out in (("main", main_aars, classes), ("test", test_aars, test_classes)):
        for aar in aars:
            unpacked = os.path.join(target, "aar", "unpacked", aar[:-len(".aar")])
            unpack(os.path.join(target, "aar", group, aar), unpacked, out)
            if group == "main":
                packages.append(manifest_package(unpacked))
                if os.path.isdir(os.path.join(unpacked, "res")) and os.listdir(os.path.join(unpacked, "res")):
                    res_dirs.append(os.path.join(unpacked, "res"))
    drop_repeated_enum_attrs(res_dirs[1:])
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
               "-I", FRAMEWORK_RES, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
               "--extra-packages", ":".join(sorted(set(packages)))]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command, check=True)


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]))
