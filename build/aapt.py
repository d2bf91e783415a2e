#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (no Android SDK here).

Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes into target/classes,
test ones into target/test-classes), patches their resources where Debian's aapt (API 29) refuses
them, links everything with aapt into target/resources.ap_ and R for the app and every library
package, and writes the test_config.properties that Robolectric reads.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

TARGET = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(kind, classes):
    libraries = []
    for aar in sorted(glob.glob(f'{TARGET}/aar/{kind}/*.aar')):
        folder = aar[:-4]
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
        for jar in glob.glob(f'{folder}/classes.jar') + glob.glob(f'{folder}/libs/*.jar'):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(classes, [n for n in archive.namelist() if not n.startswith('META-INF/')])
        libraries.append(folder)
    return libraries


def patch(res):
    """Rewrites what aapt 10 refuses: macros, <id>, formats on android: attrs, percent dimens,
    forward @id references, and folders for API 30 and up."""
    for folder in glob.glob(f'{res}/*'):
        level = re.search(r'-v(\d+)$', folder)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(folder)
    files = glob.glob(f'{res}/*/*.xml')
    texts = {name: open(name, encoding='utf-8').read() for name in files}
    macros = {}
    for text in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for name, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r' format="[^"]*"', '', m.group(0)), new)
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
        if '/layout' in name:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(name, 'w', encoding='utf-8') as out:
                out.write(new)


def lstar_package():
    """A one-attribute package "android" with lStar (API 31) at its real id, which
    framework-res.apk of API 29 lacks and androidx.core's colour lists use."""
    folder = f'{TARGET}/lstar'
    os.makedirs(f'{folder}/res/values', exist_ok=True)
    with open(f'{folder}/AndroidManifest.xml', 'w') as out:
        out.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(f'{folder}/res/values/public.xml', 'w') as out:
        out.write('<resources>\n  <attr name="lStar" format="float"/>\n'
                  '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', f'{folder}/AndroidManifest.xml', '-S', f'{folder}/res',
                    '-I', FRAMEWORK, '-F', f'{folder}/lstar.apk'], check=True)
    return f'{folder}/lstar.apk'


def main():
    libraries = unpack('main', f'{TARGET}/classes')
    unpack('test', f'{TARGET}/test-classes')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-S', 'src/main/res', '-I', FRAMEWORK, '-I', lstar_package(),
               '-J', f'{TARGET}/generated-sources/r', '-F', f'{TARGET}/resources.ap_']
    packages = []
    for folder in libraries:
        if glob.glob(f'{folder}/res/*/*'):
            patch(f'{folder}/res')
            command += ['-S', f'{folder}/res']
        manifest = open(f'{folder}/AndroidManifest.xml', encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    command += ['--extra-packages', ':'.join(packages)]
    os.makedirs(f'{TARGET}/generated-sources/r', exist_ok=True)
    subprocess.run(command, check=True)
    config = f'{TARGET}/test-classes/com/android/tools'
    os.makedirs(config, exist_ok=True)
    with open(f'{config}/test_config.properties', 'w') as out:
        out.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                  f'android_resource_apk={TARGET}/resources.ap_\n'
                  'android_custom_package=com.obroro.cloudphone\n')


if __name__ == '__main__':
    main()
