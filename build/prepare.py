#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources), from the project's root.

1. Unpacks each AAR (jetified first where it is built on the old support library) (copied by maven-dependency-plugin to target/aars) into target/aar, and
   its classes.jar and libs/*.jar into target/classes, so that they are on the compile and test class paths;
   test-only AARs go to target/test-aar-classes.
2. Copies the first-commit files listed in build/compile-set.txt to target/set-src.
3. Prepares the AARs' res/ folders for Debian's aapt v1, runs it on src/main/res and the
   manifest, writing R.java for every package to target/generated-sources/r, and
   target/resources.apk with Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
TEST_ONLY = {'androidx.test.monitor'}
# AARs built on the old support library: rewritten to AndroidX by build/Jetify.java first.
JETIFY = {'com.roomorama.caldroid'}
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.garbenor.migraineapp'
# R packages that the code imports besides the app's and the libraries'.
EXTRA_R = ['app', 'app.resources', 'resources', 'res', 'com.garbenor.android.common', 'com.facebook.react']


def unpack_classes():
    for f in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(f)[:-4]
        aar = os.path.join(T, 'aar', name)
        dest = os.path.join(T, 'test-aar-classes' if name in TEST_ONLY else 'classes')
        stamp = os.path.join(T, 'aar-stamps', name)
        mark = str(os.path.getsize(f)) + (' jetified' if name in JETIFY else '')
        if os.path.exists(stamp) and open(stamp).read() == mark:
            continue
        shutil.rmtree(aar, ignore_errors=True)
        shutil.rmtree(os.path.join(T, 'aar-res', name), ignore_errors=True)
        if name in JETIFY:
            out = os.path.join(T, 'jetified', name + '.aar')
            os.makedirs(os.path.dirname(out), exist_ok=True)
            subprocess.run(['java', '-cp', os.path.join(T, 'jetifier', '*'),
                            os.path.join(ROOT, 'build', 'Jetify.java'), f, out], check=True)
            f = out
        with zipfile.ZipFile(f) as z:
            z.extractall(aar)
        for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(dest, [n for n in z.namelist()
                                       if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, 'w').write(mark)


def copy_set():
    out = os.path.join(T, 'set-src')
    shutil.rmtree(out, ignore_errors=True)
    for line in open(os.path.join(ROOT, 'build', 'compile-set.txt')):
        line = line.split('#')[0].strip()
        if not line:
            continue
        src = os.path.join(SRC, line)
        if os.path.isdir(src):
            shutil.copytree(src, os.path.join(out, line), dirs_exist_ok=True)
        elif os.path.isfile(src):
            os.makedirs(os.path.dirname(os.path.join(out, line)), exist_ok=True)
            shutil.copy2(src, os.path.join(out, line))
        else:
            sys.exit('compile-set.txt names a missing path: ' + line)


def fix_values(text):
    # core 1.9 no longer holds the notification text styles that Braze's UI extends
    text = text.replace('parent="@style/TextAppearance.Compat.Notification', 'parent="@android:style/TextAppearance.Material.Notification')
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+)</dimen>', r'<item type="dimen" format="float" name="\1">\2</item>', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    return text


def prepare_library_res(aar, out):
    res = os.path.join(aar, 'res')
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        t = open(f, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[m.group(1)] = m.group(2).strip()
        for m in re.finditer(r'<dimen name="([^"]+)">[^<]*%</dimen>', t):
            fractions.add(m.group(1))
    for d in os.listdir(res):
        q = re.search(r'-v(\d+)', d)
        if q and int(q.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(res, d)):
            src, dst = os.path.join(res, d, f), os.path.join(out, d, f)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy2(src, dst)
                continue
            t = open(src, encoding='utf-8').read()
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
            for n in fractions:
                t = re.sub(r'<dimen name="%s">([^<]*)</dimen>' % re.escape(n), r'<item type="fraction" name="%s">\1</item>' % n, t)
                t = t.replace('@dimen/%s"' % n, '@fraction/%s"' % n).replace('@dimen/%s<' % n, '@fraction/%s<' % n)
            if d.startswith('values'):
                t = fix_values(t)
            else:
                t = re.sub(r'@id/', '@+id/', t)
            open(dst, 'w', encoding='utf-8').write(t)


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)


def resources():
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    gen, apk = os.path.join(T, 'generated-sources', 'r'), os.path.join(T, 'resources.apk')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    libs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, 'aar', '*'))):
        name = os.path.basename(aar)
        if name in TEST_ONLY or not os.path.exists(os.path.join(aar, 'AndroidManifest.xml')):
            continue
        packages.append(package_of(os.path.join(aar, 'AndroidManifest.xml')))
        if os.path.isdir(os.path.join(aar, 'res')) and os.listdir(os.path.join(aar, 'res')):
            out = os.path.join(T, 'aar-res', name)
            if not os.path.isdir(out):
                prepare_library_res(aar, out)
            libs += ['-S', out]
    app_res = os.path.join(ROOT, 'src', 'main', 'res')
    extra = sorted(set(packages + EXTRA_R) - {APP_PACKAGE})
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    # aapt v1 knows the API 29 framework, which has no "health" service type (API 34): aapt reads
    # a copy without it (Robolectric reads the manifest aapt packs).
    aapt_manifest = os.path.join(T, 'aapt-manifest', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
    with open(aapt_manifest, 'w', encoding='utf-8') as f:
        f.write(open(manifest, encoding='utf-8').read().replace(' android:foregroundServiceType="health"', ''))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', aapt_manifest,
           '-S', app_res] + libs + (['-A', assets] if os.path.isdir(assets) else []) + [
               '-I', FRAMEWORK, '-J', gen, '-F', apk, '--extra-packages', ':'.join(extra)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('aapt failed:\n' + r.stderr[-20000:])
    cfg = os.path.join(T, 'classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


unpack_classes()
copy_set()
resources()
