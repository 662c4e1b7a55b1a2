// Run by gmavenplus-plugin (goal execute, phase initialize; the goal resolves test-scope
// dependencies first, so project.artifacts holds every resolved AAR). Properties (POM or -D):
// android.package, android.rPackages (the project's other packages whose R the sources import),
// android.framework.all / framework.res, android.framework.api,
// android.mergeLibraryManifests (true), android.buildConfig (false), aapt.executable (aapt).
//  1. unpack each AAR (classes.jar, libs/*.jar, res/, assets/, AndroidManifest.xml, R.txt) into
//     target/aar/<group>/<artifact>-<version>/ once, rewriting AAPT2-only XML for aapt (v1);
//  2. swap each AAR artifact for a jar artifact whose file is its classes.jar, so that kotlinc,
//     javac and surefire see the classes (Maven puts no AAR on a class path); write the test
//     class path to target/test-classpath.txt;
//  3. merge the AARs' manifest entries into target/AndroidManifest.xml;
//  4. run Debian's aapt over src/main/res plus the AARs' res/ (API-level qualifiers above the
//     framework table's level are left out) against the framework resource table of android-all
//     14 (or framework.res), giving target/resources.ap_ and R.txt; write R.java for the app
//     package (all symbols) and for each library package (its own R.txt symbols);
//  5. write com/android/tools/test_config.properties into target/test-classes for Robolectric.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

// -Dname=value on the mvn command line wins over <properties> in the POM
def props = new Properties()
props.putAll(project.properties)
props.putAll(session.userProperties)
File basedir = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
int maxApi = (props['android.framework.api'] ?: (props['framework.res'] ? '29' : '34')) as int
String appPkg = props['android.package']
String frameworkRes = props['framework.res']
if (!frameworkRes) {   // zip the unpacked resources.arsc + AndroidManifest.xml of android-all into an apk
    File fwDir = new File(target, 'framework-res')
    File fwApk = new File(target, "framework-res-${props['android.framework.all']}.apk")
    if (!fwApk.exists()) {
        new java.util.zip.ZipOutputStream(new FileOutputStream(fwApk)).withCloseable { zo ->
            ['AndroidManifest.xml', 'resources.arsc'].each { n ->
                zo.putNextEntry(new java.util.zip.ZipEntry(n))
                new File(fwDir, n).withInputStream { zo << it }
                zo.closeEntry()
            }
        }
    }
    frameworkRes = fwApk.path
}
String aapt = props['aapt.executable'] ?: 'aapt'

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

def keep = { String n ->
    if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt') return true
    if (n.startsWith('libs/') && n.endsWith('.jar')) return true
    if (n.startsWith('assets/')) return true
    if (n.startsWith('res/')) {
        def m = (n =~ /^res\/[^\/]*-v(\d+)\//)
        return !(m.find() && (m.group(1) as int) > maxApi)
    }
    return false
}

// aapt (v1) reads AAPT2-era library resources only after these rewrites:
//  <id name="x"/>  ->  <item type="id" name="x"/>;   <macro name="m">v</macro> is dropped and
//  every @macro/m replaced by v;   format="..." is dropped from <attr name="android:..."> inside
//  <declare-styleable> (aapt: 'Attribute "android:alpha" has already been defined');
//  "@id/x" in layouts etc. -> "@+id/x";  <dimen name="d">30%</dimen> -> <item type="dimen" ...>.
int SANITIZE_VERSION = 3
def sanitize = { File res ->
    def xmls = []
    res.eachFileRecurse { f -> if (f.name.endsWith('.xml')) xmls << f }
    def macros = [:]
    xmls.findAll { it.parentFile.name.startsWith('values') }.each { f ->
        String t = f.getText('UTF-8')
        String o = t
        t = t.replaceAll(/<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>\s*/) { all, n, v -> macros[n] = v.trim(); '' }
        t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>([^<]*%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
        t = t.replaceAll(/<id(\s)/, '<item type="id"$1').replaceAll(/<\/id>/, '</item>')
        t = t.replaceAll(/<attr\b[^>]*name="android:[^"]+"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
        if (t != o) f.write(t, 'UTF-8')
    }
    // aapt2 accepts @id/x before the @+id/x that declares it; aapt does not: declare on use.
    xmls.findAll { !it.parentFile.name.startsWith('values') }.each { f ->
        String t = f.getText('UTF-8')
        if (t.contains('"@id/')) f.write(t.replace('"@id/', '"@+id/'), 'UTF-8')
    }
    if (macros) {
        xmls.each { f ->
            String t = f.getText('UTF-8')
            if (!t.contains('@macro/')) return
            for (int i = 0; i < 5 && t.contains('@macro/'); i++)
                t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }
            f.write(t, 'UTF-8')
        }
    }
}

def newArtifacts = new LinkedHashSet()
def libRes = []      // res dirs of the AARs, in class path order
def libAssets = []
def libPkgs = new LinkedHashSet()
def libRTxt = [:]   // package -> R.txt text
def libManifests = []
long t0 = System.currentTimeMillis()
int unpacked = 0
project.artifacts.each { a ->
    if (a.type != 'aar') { newArtifacts << a; return }
    File out = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    File stamp = new File(out, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified() || stamp.text != "${SANITIZE_VERSION} ${maxApi} ${a.file.path}") {
        out.deleteDir(); out.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                if (e.isDirectory() || !keep(e.name)) return
                File f = new File(out, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { o -> o << z.getInputStream(e) }
            }
        }
        if (new File(out, 'res').isDirectory()) sanitize(new File(out, 'res'))
        stamp.text = "${SANITIZE_VERSION} ${maxApi} ${a.file.path}"
        unpacked++
    }
    def jars = []
    File cj = new File(out, 'classes.jar')
    if (cj.exists()) jars << [null, cj]
    File libsDir = new File(out, 'libs')
    if (libsDir.isDirectory()) libsDir.eachFileMatch(~/.*\.jar/) { j -> jars << [j.name - '.jar', j] }
    jars.each { cls, f ->
        def na = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar', cls, jarHandler)
        na.file = f
        na.resolved = true
        na.dependencyTrail = a.dependencyTrail
        newArtifacts << na
    }
    File res = new File(out, 'res')
    File rtxt = new File(out, 'R.txt')
    if (res.isDirectory() && res.list().length > 0) libRes << res
    if (new File(out, 'assets').isDirectory()) libAssets << new File(out, 'assets')
    if (new File(out, 'AndroidManifest.xml').exists()) libManifests << new File(out, 'AndroidManifest.xml')
    if (rtxt.exists() && rtxt.length() > 0) {
        def m = new File(out, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
        if (m.find() && m.group(1) != appPkg) { libPkgs << m.group(1); libRTxt[m.group(1)] = (libRTxt[m.group(1)] ?: '') + rtxt.getText('UTF-8') }
    }
}
project.setResolvedArtifacts(newArtifacts)
// the test runtime class path, for running the app outside surefire (tools/run-app.sh)
new File(target, 'test-classpath.txt').with { f ->
    f.parentFile.mkdirs()
    f.text = ([project.build.testOutputDirectory, project.build.outputDirectory] +
            newArtifacts.findAll { it.artifactHandler.addedToClasspath }.collect { it.file.path }).join(File.pathSeparator)
}
log.info("android-prepare: ${newArtifacts.size()} artifacts on the class path, ${unpacked} AARs unpacked now, " +
        "${libRes.size()} res dirs, ${libPkgs.size()} library R packages (${System.currentTimeMillis() - t0} ms)")

// ---- manifest: the app's, plus the <application> children and <uses-permission>s of every AAR
// (main and test scope), merged by tag + android:name as the manifest merger would (so e.g.
// androidx.startup's InitializationProvider carries the meta-data of lifecycle-process, emoji2,
// profileinstaller; note Robolectric registers manifest providers but does not create them in
// tests). tools:* attributes are dropped, ${applicationId} is replaced.
File srcManifest = new File(basedir, 'src/main/AndroidManifest.xml')
File manifest = new File(target, 'AndroidManifest.xml')
boolean mergeLibs = (props['android.mergeLibraryManifests'] ?: 'true') == 'true'
if (srcManifest.exists()) {
    String A = 'http://schemas.android.com/apk/res/android', T = 'http://schemas.android.com/tools'
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    def parse = { File f -> dbf.newDocumentBuilder().parse(f) }
    def elements = { node -> (0..<node.childNodes.length).collect { node.childNodes.item(it) }.findAll { it.nodeType == 1 } }
    def key = { el -> el.tagName + '|' + el.getAttributeNS(A, 'name') }
    def doc = parse(srcManifest)
    def root = doc.documentElement
    def app = elements(root).find { it.tagName == 'application' }
    def appIndex = [:]
    elements(app).each { appIndex[key(it)] = it }
    def topIndex = [:]
    elements(root).each { topIndex[key(it)] = it }
    if (mergeLibs) libManifests.each { File mf ->
        def ld = parse(mf)
        String lpkg = ld.documentElement.getAttribute('package')
        elements(ld.documentElement).each { top ->
            if (top.tagName in ['uses-permission', 'uses-permission-sdk-23'] && !topIndex[key(top)]) {
                def imp = doc.importNode(top, true); root.insertBefore(imp, app); topIndex[key(top)] = imp
            }
            if (top.tagName != 'application') return
            elements(top).each { c ->
                String n = c.getAttributeNS(A, 'name')
                if (n.startsWith('.')) c.setAttributeNS(A, 'android:name', lpkg + n)
                if (c.getAttributeNS(T, 'node') == 'remove') return
                def have = appIndex[key(c)]
                if (have == null) {
                    def imp = doc.importNode(c, true); app.appendChild(imp); appIndex[key(c)] = imp
                } else {
                    def sub = elements(have).collect { key(it) } as Set
                    elements(c).each { cc -> if (!(key(cc) in sub)) have.appendChild(doc.importNode(cc, true)) }
                }
            }
        }
    }
    def strip
    strip = { el ->
        def attrs = el.attributes
        for (int i = attrs.length - 1; i >= 0; i--) {
            def at = attrs.item(i)
            if (at.namespaceURI == T || (at.name.startsWith('xmlns:') && at.value == T)) el.removeAttributeNode(at)
            else if (at.value.contains('${applicationId}')) at.value = at.value.replace('${applicationId}', appPkg)
        }
        elements(el).each { strip(it) }
    }
    strip(root)
    String xml
    def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
    tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, 'yes')
    def sw = new StringWriter()
    tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(sw))
    xml = sw.toString()
    if (!manifest.exists() || manifest.text != xml) { manifest.parentFile.mkdirs(); manifest.text = xml }
}

// ---- resources: aapt -> R.java + resources apk --------------------------------------------
File appRes = new File(basedir, 'src/main/res')
File appAssets = new File(basedir, 'src/main/assets')
File genDir = new File(target, 'generated-sources/aapt')
File apk = new File(target, 'resources.ap_')
File symDir = new File(target, 'aapt')
if (srcManifest.exists()) {
    def inputs = [srcManifest] + (appRes.exists() ? [appRes] : []) + (appAssets.exists() ? [appAssets] : [])
    long newest = 0
    inputs.each { f -> if (f.isDirectory()) f.eachFileRecurse { g -> newest = Math.max(newest, g.lastModified()) } else newest = Math.max(newest, f.lastModified()) }
    libRes.each { r -> newest = Math.max(newest, new File(r.parentFile, '.unpacked').lastModified()) }
    newest = Math.max(newest, new File(basedir, "pom.xml").lastModified())
    newest = Math.max(newest, manifest.lastModified())
    if (!apk.exists() || apk.lastModified() < newest || !genDir.exists()) {
        genDir.deleteDir(); genDir.mkdirs(); symDir.mkdirs()
        File aaptJava = new File(symDir, 'java')
        aaptJava.deleteDir(); aaptJava.mkdirs()
        def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                   '-M', manifest.path, '-I', frameworkRes, '-J', aaptJava.path, '-F', apk.path,
                   '--output-text-symbols', symDir.path]
        if (appRes.exists()) cmd += ['-S', appRes.path]
        libRes.each { r -> cmd += ['-S', r.path] }
        if (appAssets.exists()) cmd += ['-A', appAssets.path]
        libAssets.each { d -> cmd += ['-A', d.path] }
        long t1 = System.currentTimeMillis()
        def p = cmd.execute()
        def sout = new StringBuilder(), serr = new StringBuilder()
        p.consumeProcessOutput(sout, serr)
        int rc = p.waitFor()
        if (rc != 0) {
            log.error(serr.toString().readLines().take(60).join('\n'))
            throw new RuntimeException("aapt failed (exit ${rc}); command: ${cmd.join(' ')}")
        }
        // R.java: the app's R with every symbol (final, from aapt's R.txt); each library package's
        // R with only the symbols of its own R.txt, valued from the app's table (as AGP does).
        def table = [:]
        new File(symDir, 'R.txt').eachLine { l ->
            def m = (l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
            if (m.matches()) table["${m.group(2)} ${m.group(3)}"] = [m.group(1), m.group(4)]
        }
        def writeR = { String pkg, List<String> keys, boolean fin ->
            def byType = new TreeMap<String, List<String>>()
            keys.each { k -> byType.computeIfAbsent(k.split(' ')[0]) { [] } << k }
            File f = new File(genDir, pkg.replace('.', '/') + '/R.java')
            f.parentFile.mkdirs()
            f.withWriter('UTF-8') { w ->
                w << "/* generated by tools/android-prepare.groovy from aapt's R.txt */\npackage ${pkg};\n\npublic final class R {\n"
                byType.each { type, ks ->
                    w << "  public static final class ${type} {\n"
                    ks.each { k ->
                        def (jt, val) = table[k]
                        w << "    public static ${fin ? 'final ' : ''}${jt} ${k.split(' ')[1]} = ${val};\n"
                    }
                    w << "  }\n"
                }
                w << "}\n"
            }
        }
        writeR(appPkg, table.keySet() as List, true)
        // the project's own packages whose R the sources import (one resource table for the app)
        (props['android.rPackages'] ?: '').split(',')*.trim().findAll { it && it != appPkg }.each { pkg ->
            writeR(pkg, table.keySet() as List, true)
        }
        int missing = 0
        libRTxt.each { pkg, rtxt ->
            def keys = new LinkedHashSet<String>()
            rtxt.eachLine { l ->
                def m = (l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
                if (!m.matches()) return
                String k = "${m.group(2)} ${m.group(3)}"
                if (!table.containsKey(k)) { table[k] = [m.group(1), m.group(4)]; missing++ }  // left out (e.g. -v35 only)
                keys << k
            }
            writeR(pkg, keys as List, false)
        }
        log.info("android-prepare: aapt wrote ${apk.name} (${System.currentTimeMillis() - t1} ms); R.java for ${appPkg} " +
                "and ${libRTxt.size()} library packages (${missing} library symbols absent from the table kept their own values)")
    }
    // opt-in (-Dandroid.buildConfig=true or a POM property): BuildConfig for the app package
    if ((props['android.buildConfig'] ?: 'false') == 'true') {
        String mtext = srcManifest.getText('UTF-8')
        String vc = (mtext =~ /android:versionCode="(\d+)"/).with { it.find() ? it.group(1) : '1' }
        String vn = (mtext =~ /android:versionName="([^"]*)"/).with { it.find() ? it.group(1) : '1.0' }
        File bc = new File(genDir, appPkg.replace('.', '/') + '/BuildConfig.java')
        bc.parentFile.mkdirs()
        bc.text = "package ${appPkg};\n\npublic final class BuildConfig {\n" +
                "  public static final boolean DEBUG = true;\n" +
                "  public static final String APPLICATION_ID = \"${appPkg}\";\n" +
                "  public static final String BUILD_TYPE = \"debug\";\n" +
                "  public static final int VERSION_CODE = ${vc};\n" +
                "  public static final String VERSION_NAME = \"${vn}\";\n}\n"
    }
    project.addCompileSourceRoot(genDir.path)

    File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
    cfg.parentFile.mkdirs()
    cfg.text = "android_merged_manifest=${manifest.path}\n" +
            "android_resource_apk=${apk.path}\n" +
            "android_custom_package=${appPkg}\n"
}
