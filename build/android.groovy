// The Android part of the Maven build, run by gmavenplus in the initialize phase:
//  1. resolves the dependency graph the way Android's Gradle does (highest version wins, AARs unpacked,
//     each POM's dependencyManagement taken as constraints) and hands the result to the compilers;
//  2. makes the AAR resources readable by Debian's aapt (v1) and adds the framework resources of API 30-35;
//  3. runs aapt over the app's and the libraries' resources, makes R in the app packages and in each
//     library package, and writes Robolectric's test_config.properties;
//  4. points the compilers at src/main/java less the files README.md lists as left out, plus stubs/;
//  5. makes Java classes (protobuf-javalite) from the .proto schema in src/main/proto with protoc.
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.tools.ToolProvider
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.util.version.GenericVersionScheme

final int SANITIZER_VERSION = 1
def base = project.basedir
def out = new File(project.build.directory)
def androidDir = new File(out, 'android')
androidDir.mkdirs()
def props = project.properties
def say = { String s -> log.info('[android] ' + s) }

// ---------------------------------------------------------------- 1. dependency graph
def system = session.container.lookup(RepositorySystem)
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.setIgnoreArtifactDescriptorRepositories(true)
def repos = project.remoteProjectRepositories
def scheme = new GenericVersionScheme()
def newer = { String a, String b -> b == null || scheme.parseVersion(a).compareTo(scheme.parseVersion(b)) > 0 }
def plainVersion = { String v ->
    if (v == null) return null
    def parts = v.replaceAll(/[\[\]\(\)]/, '').split(',').collect { it.trim() }.findAll { it }
    parts ? parts[0] : null
}
def userManaged = [:]
project.dependencyManagement?.dependencies?.each { userManaged["${it.groupId}:${it.artifactId}"] = it.version }

def descriptors = [:]
def descriptor = { String ga, String v ->
    def key = "$ga:$v"
    if (!descriptors.containsKey(key)) {
        def (g, a) = ga.split(':')
        def res = system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new AetherArtifact(g, a, '', 'pom', v), repos, null))
        descriptors[key] = [
            deps   : res.dependencies.collect { d -> [ga: "${d.artifact.groupId}:${d.artifact.artifactId}", v: plainVersion(d.artifact.version),
                                                  type: d.artifact.extension, scope: d.scope ?: 'compile', optional: d.optional] },
            managed: res.managedDependencies.collect { d -> [ga: "${d.artifact.groupId}:${d.artifact.artifactId}", v: plainVersion(d.artifact.version)] }]
    }
    descriptors[key]
}
final def RANK = [compile: 0, provided: 1, runtime: 2, test: 3]
def combine = { String parent, String child ->
    if (parent == 'test') return 'test'
    if (parent == 'provided') return 'provided'
    (parent == 'runtime' || child == 'runtime') ? 'runtime' : 'compile'
}
def roots = project.dependencies.collect { d -> [ga: "${d.groupId}:${d.artifactId}", v: d.version, type: d.type ?: 'jar', scope: d.scope ?: 'compile'] }
def floor = [:]          // ga -> lowest version allowed (raised by constraints and by the highest request)
def graph = null
for (int round = 0; round < 20; round++) {
    def nodes = [:]      // ga -> [v, type, scope]
    def queue = new ArrayDeque(roots)
    def raised = [:]
    while (!queue.isEmpty()) {
        def r = queue.poll()
        def v = userManaged[r.ga] ?: ([r.v, floor[r.ga]].findAll { it }.max { a, b -> newer(a, b) ? 1 : -1 })
        def n = nodes[r.ga]
        boolean changed = false
        if (n == null) { n = [v: v, type: r.type, scope: r.scope]; nodes[r.ga] = n; changed = true }
        else {
            if (newer(v, n.v) && !userManaged[r.ga]) { n.v = v; changed = true }
            if (r.type == 'aar' && n.type != 'aar') n.type = 'aar'
            if (RANK[r.scope] < RANK[n.scope]) { n.scope = r.scope; changed = true }
        }
        if (!changed || n.scope == 'provided') continue
        def desc = descriptor(r.ga, n.v)
        desc.managed.each { m -> if (m.v && newer(m.v, raised[m.ga])) raised[m.ga] = m.v }
        desc.deps.each { d ->
            if (d.optional || !(d.scope in ['compile', 'runtime'])) return
            queue.add([ga: d.ga, v: d.v ?: '0', type: d.type, scope: combine(n.scope, d.scope)])
        }
    }
    // constraints raise (never lower) modules already in the graph, and their -android / -jvm twins
    def newFloor = new HashMap(floor)
    nodes.each { ga, n -> if (newer(n.v, newFloor[ga])) newFloor[ga] = n.v }
    raised.each { ga, v ->
        [ga, ga + '-android', ga + '-jvm'].each { t -> if (nodes.containsKey(t) && newer(v, newFloor[t])) newFloor[t] = v }
    }
    graph = nodes
    if (newFloor == floor) break
    floor = newFloor
}

def resolveFile = { String ga, String v, String ext ->
    def (g, a) = ga.split(':')
    try { system.resolveArtifact(rs, new ArtifactRequest(new AetherArtifact(g, a, '', ext, v), repos, null)).artifact.file }
    catch (Exception e) { null }
}
def aarDir = new File(out, 'aars')
def handler = new DefaultArtifactHandler('jar')
handler.setAddedToClasspath(true)
def resolved = new LinkedHashSet()
def aars = []            // [ga, v, dir]
def classpath = []
def addJar = { String ga, String v, String scope, File f, String classifier ->
    def (g, a) = ga.split(':')
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, handler)
    art.setFile(f)
    art.setResolved(true)
    resolved << art
    classpath << "$scope $f"
}
graph.sort { it.key }.each { ga, n ->
    def exts = n.type == 'aar' ? ['aar', 'jar'] : ['jar', 'aar']
    File f = null
    String ext = null
    for (e in exts) { f = resolveFile(ga, n.v, e); if (f) { ext = e; break } }
    if (f == null) { say "no classes for $ga:${n.v} (a POM-only module)"; return }
    if (ext == 'jar') { addJar(ga, n.v, n.scope, f, null); return }
    def (g, a) = ga.split(':')
    def dir = new File(aarDir, "$g/$a-${n.v}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != "$SANITIZER_VERSION") {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(f).withCloseable { zip ->
            zip.entries().each { ZipEntry e ->
                def target = new File(dir, e.name)
                if (e.directory) { target.mkdirs(); return }
                target.parentFile.mkdirs()
                target.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        sanitize(new File(dir, 'res'))
        stamp.text = "$SANITIZER_VERSION"
    }
    def cj = new File(dir, 'classes.jar')
    if (cj.exists()) addJar(ga, n.v, n.scope, cj, null)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.eachWithIndex { File j, int i -> addJar(ga, n.v, n.scope, j, "lib$i") }
    aars << [ga: ga, v: n.v, dir: dir]
}
say "${graph.size()} modules, ${aars.size()} AARs"

def copyTree(File from, File to, Closure<Boolean> keep) {
    from.eachFileRecurse { File f ->
        def rel = from.toPath().relativize(f.toPath()).toString()
        if (f.isFile() && keep(rel)) { def t = new File(to, rel); t.parentFile.mkdirs(); t.bytes = f.bytes }
    }
}

// Makes an AAR's res/ readable by aapt v1 (which knows no <macro>, no <id name=..>, no fraction dimens,
// no format on framework attrs in declare-styleable, and no forward @id references).
def sanitize(File res) {
    if (!res.isDirectory()) return
    def macros = [:]
    res.eachFileRecurse { File f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
        }
    }
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def o = t
        for (int i = 0; i < 5 && t.contains('@macro/'); i++) {
            t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, name -> macros.containsKey(name) ? macros[name] : all }
        }
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr([^>]*?)name="android:([^"]+)"([^>]*?)\/>/) { all, a, n, b ->
                "<attr${a.replaceAll(/format="[^"]*"/, '')}name=\"android:$n\"${b.replaceAll(/format="[^"]*"/, '')}/>"
            }
            t = t.replaceAll(/<dimen name="([^"]+)">\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
        } else {
            t = t.replaceAll(/"@id\//, '"@+id/')
        }
        if (t != o) f.text = t
    }
}

// ---------------------------------------------------------------- 2. framework resources of API 30-35
def aapt = 'aapt'
def frameworkRes = props['android.frameworkRes']
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def extDir = new File(androidDir, 'android-ext')
def extApk = new File(extDir, 'android-ext.apk')
def run = { List<String> cmd, File logFile = null ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def text = p.inputStream.text
    int rc = p.waitFor()
    if (logFile) logFile.text = cmd.join(' ') + '\n' + text
    [rc, text]
}
if (!extApk.exists()) {
    extDir.deleteDir()
    def known = [] as Set
    run([aapt, 'dump', 'resources', frameworkRes])[1].eachLine { l ->
        def m = l =~ /spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+):/
        if (m.find()) known << "${m.group(1)}/${m.group(2)}"
    }
    def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def values = new StringBuilder('<resources>\n')
    def publics = new StringBuilder('<resources>\n')
    int count = 0
    ['attr', 'color', 'dimen', 'drawable', 'id', 'integer', 'bool', 'string', 'array'].each { type ->
        def cls = Class.forName("android.R\$$type", false, loader)
        cls.fields.each { fld ->
            int id = fld.getInt(null)
            if (((id >> 24) & 0xff) != 0x01 || ((id >> 16) & 0xff) == 0xb7 || known.contains("$type/${fld.name}")) return
            def n = fld.name
            switch (type) {
                case 'attr': values << "<attr name=\"$n\" format=\"reference|color|boolean|integer|float|dimension|string|fraction\"/>\n"; break
                case 'color': values << "<color name=\"$n\">#00000000</color>\n"; break
                case 'dimen': values << "<dimen name=\"$n\">0dp</dimen>\n"; break
                case 'drawable': values << "<drawable name=\"$n\">#00000000</drawable>\n"; break
                case 'id': values << "<item type=\"id\" name=\"$n\"/>\n"; break
                case 'integer': values << "<integer name=\"$n\">0</integer>\n"; break
                case 'bool': values << "<bool name=\"$n\">false</bool>\n"; break
                case 'string': values << "<string name=\"$n\"></string>\n"; break
                case 'array': values << "<array name=\"$n\"/>\n"; break
            }
            publics << "<public type=\"$type\" name=\"$n\" id=\"0x${Integer.toHexString(id)}\"/>\n"
            count++
        }
    }
    new File(extDir, 'res/values').mkdirs()
    new File(extDir, 'res/values/values.xml').text = values.append('</resources>\n').toString()
    new File(extDir, 'res/values/public.xml').text = publics.append('</resources>\n').toString()
    new File(extDir, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    def (rc, text) = run([aapt, 'package', '-f', '-x', '-M', "$extDir/AndroidManifest.xml", '-S', "$extDir/res", '-F', extApk.path])
    if (rc != 0) throw new IllegalStateException("aapt failed for android-ext.apk:\n$text")
    say "android-ext.apk: $count framework resources of API 30-35"
}

// ---------------------------------------------------------------- 3. aapt, R and Robolectric's config
def manifestIn = new File(base, 'src/main/AndroidManifest.xml')
def manifest = new File(androidDir, 'AndroidManifest.xml')
manifest.text = manifestIn.text.replace('${applicationId}', props['android.applicationId'])
def appRes = new File(androidDir, 'app-res')
def assets = new File(androidDir, 'assets')
def resDirs = aars.collect { new File(it.dir, 'res') }.findAll { it.isDirectory() && it.list().length > 0 }
def fingerprint = MessageDigest.getInstance('SHA-256')
([manifestIn, new File(base, 'src/main/res'), new File(base, 'src/main/assets')] + resDirs).each { File d ->
    if (d.isFile()) fingerprint.update("${d.path}${d.length()}${d.lastModified()}".bytes)
    else if (d.isDirectory()) d.eachFileRecurse { File f -> fingerprint.update("${f.path}${f.length()}${f.lastModified()}".bytes) }
}
fingerprint.update(props.toString().bytes)
def print = fingerprint.digest().encodeHex().toString()
def printFile = new File(androidDir, 'aapt.fingerprint')
def rTxt = new File(androidDir, 'R.txt')
if (!printFile.exists() || printFile.text != print || !rTxt.exists()) {
    appRes.deleteDir()
    copyTree(new File(base, 'src/main/res'), appRes) { true }
    assets.deleteDir()
    assets.mkdirs()
    ([new File(base, 'src/main/assets')] + aars.collect { new File(it.dir, 'assets') }).each { File d ->
        if (d.isDirectory()) d.eachFileRecurse { File f ->
            if (f.isFile()) { def t = new File(assets, d.toPath().relativize(f.toPath()).toString()); if (!t.exists()) { t.parentFile.mkdirs(); t.bytes = f.bytes } }
        }
    }
    def aaptCmd = { File resDir, File symbolsDir, File apk ->
        def cmd = [aapt, 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
                   '--min-sdk-version', props['android.minSdk'], '--target-sdk-version', props['android.targetSdk'],
                   '-M', manifest.path, '-I', frameworkRes, '-I', extApk.path, '-S', resDir.path]
        resDirs.each { cmd += ['-S', it.path] }
        new File(symbolsDir, 'gen').mkdirs()
        cmd + ['-A', assets.path, '-J', new File(symbolsDir, 'gen').path, '--output-text-symbols', symbolsDir.path, '-F', apk.path]
    }
    // An AAR value that is an enum value newer than API 29 (values-v30 and up) is dropped, with a warning.
    def runAapt = { List cmd, File logFile ->
        def result = run(cmd, logFile)
        for (int i = 0; i < 10 && result[0] != 0; i++) {
            def m = result[1] =~ ('(' + java.util.regex.Pattern.quote(aarDir.path) + /\/\S+\/res\/values-v(\d+)\/[^:]+):(\d+): error: Error: \w+ types not allowed \(at '([^']+)'/)
            if (!m.find() || Integer.parseInt(m.group(2)) < 30) break
            def f = new File(m.group(1))
            def lines = f.readLines()
            int at = Integer.parseInt(m.group(3)) - 1
            log.warn("[android] dropped from ${f}: ${lines[at].trim()}")
            lines[at] = ''
            f.text = lines.join('\n') + '\n'
            result = run(cmd, logFile)
        }
        result
    }
    // aapt v1 aborts unless type 0x01 is attr or empty: where public.xml pins attr elsewhere, every other
    // type is pinned to a free type id from 0x02 up, anchored on one of its resources at entry 0.
    def publicXml = new File(appRes, 'values/public.xml')
    def pinned = [:]
    if (publicXml.exists()) (publicXml.text =~ /<public\s+type="([a-z]+)"[^>]*id="0x7f([0-9a-fA-F]{2})/).each { m -> pinned[m[1]] = Integer.parseInt(m[2], 16) }
    if (pinned.containsKey('attr') && pinned['attr'] != 1) {
        def probe = new File(androidDir, 'probe')
        probe.deleteDir()
        def probeRes = new File(probe, 'res')
        copyTree(appRes, probeRes) { String rel -> rel != 'values/public.xml' }
        def (rc, text) = runAapt(aaptCmd(probeRes, probe, new File(probe, 'probe.ap_')), new File(probe, 'aapt.log'))
        if (rc != 0) throw new IllegalStateException("aapt (discovery pass) failed:\n${text.readLines().findAll { !it.contains('android-ext') && !it.contains('ResourceType W') && !it.contains('Package not found for resource #0101') }.take(80).join('\n')}")
        def names = [:].withDefault { [] }
        new File(probe, 'R.txt').eachLine { l -> def p = l.split(' '); if (p[1] != 'styleable') names[p[1]] << p[2] }
        def free = (2..0x7e).findAll { !(it in pinned.values()) }
        def anchors = new StringBuilder('<resources>\n')
        names.keySet().sort().each { type ->
            if (pinned.containsKey(type)) return
            def name = names[type].find { !it.contains('_') } ?: names[type][0]
            anchors << "<public type=\"$type\" name=\"$name\" id=\"0x7f${String.format('%02x', free.remove(0))}0000\"/>\n"
        }
        new File(appRes, 'values/public_type_anchors.xml').text = anchors.append('</resources>\n').toString()
    }
    def (rc, text) = runAapt(aaptCmd(appRes, androidDir, new File(androidDir, 'resources.ap_')), new File(androidDir, 'aapt.log'))
    if (rc != 0) throw new IllegalStateException("aapt failed (full log in ${androidDir}/aapt.log):\n${text.readLines().findAll { !it.contains('android-ext') && !it.contains('ResourceType W') && !it.contains('Package not found for resource #0101') }.take(120).join('\n')}")
    printFile.text = print
    say 'aapt: resources.ap_ and R.txt made'
} else say 'aapt: inputs unchanged'

// R classes: every symbol in the app packages, each library's own symbols in its package, one set of ids.
def rJar = new File(androidDir, 'r.jar')
def rStamp = new File(androidDir, 'r.fingerprint')
if (!rJar.exists() || !rStamp.exists() || rStamp.text != print) {
    def symbols = new LinkedHashMap()        // "type name" -> [kind, value]
    rTxt.eachLine { l -> def m = l =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/; if (m.find()) symbols[m.group(2) + ' ' + m.group(3)] = [m.group(1), m.group(4)] }
    def packages = [:].withDefault { new LinkedHashSet() }
    ([props['android.package']] + props['android.extraRPackages'].split(',').collect { it.trim() }).each { packages[it].addAll(symbols.keySet()) }
    aars.each { aar ->
        def mf = new File(aar.dir, 'AndroidManifest.xml')
        def lr = new File(aar.dir, 'R.txt')
        if (!mf.exists() || !lr.exists()) return
        if (!lr.exists()) return
        def pkg = (mf.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (!pkg) return
        lr.eachLine { l -> def p = l.split(' '); if (p.length > 2 && symbols.containsKey(p[1] + ' ' + p[2])) packages[pkg] << p[1] + ' ' + p[2] }
    }
    def rSrc = new File(androidDir, 'r-src')
    rSrc.deleteDir()
    def files = []
    packages.each { pkg, keys ->
        def byType = new TreeMap().withDefault { [] }
        keys.each { k -> def (t, n) = k.split(' '); byType[t] << n }
        def sb = new StringBuilder("package $pkg;\n\npublic final class R {\n")
        byType.each { t, ns ->
            sb << "  public static final class $t {\n"
            ns.each { n -> def (kind, v) = symbols[t + ' ' + n]; sb << "    public static final $kind $n = $v;\n" }
            sb << '  }\n'
        }
        sb << '}\n'
        def f = new File(rSrc, pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.text = sb.toString()
        files << f
    }
    def classes = new File(androidDir, 'r-classes')
    classes.deleteDir()
    classes.mkdirs()
    def javac = ToolProvider.systemJavaCompiler
    def fm = javac.getStandardFileManager(null, null, null)
    def ok = javac.getTask(null, fm, null, ['--release', '8', '-nowarn', '-d', classes.path], null, fm.getJavaFileObjectsFromFiles(files)).call()
    if (!ok) throw new IllegalStateException('javac failed on the R classes')
    new ZipOutputStream(rJar.newOutputStream()).withCloseable { zos ->
        classes.eachFileRecurse { File f ->
            if (f.isFile()) { zos.putNextEntry(new ZipEntry(classes.toPath().relativize(f.toPath()).toString())); zos << f.bytes; zos.closeEntry() }
        }
    }
    rStamp.text = print
    say "R: ${packages.size()} packages"
}
addJar('tw.com.zalrirex:r', project.version, 'compile', rJar, null)

def testConfig = new File(androidDir, 'test-config/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_resource_apk=${new File(androidDir, 'resources.ap_').path}
android_custom_package=${props['android.package']}
"""
project.addTestResource(new Resource(directory: new File(androidDir, 'test-config').path))

project.setResolvedArtifacts(resolved)
new File(androidDir, 'classpath.txt').text = classpath.join('\n') + '\n'

// ---------------------------------------------------------------- 4. sources: src/main/java less the files left out
def readme = new File(base, 'README.md')
def leftOut = [] as Set
boolean inList = false
readme.eachLine { l ->
    if (l.contains('<!-- left-out:start -->')) inList = true
    else if (l.contains('<!-- left-out:end -->')) inList = false
    else if (inList) { def m = l =~ /^- `([^`]+)`/; if (m.find()) leftOut << m.group(1) }
}
def javaRoot = new File(base, 'src/main/java')
def srcTree = new File(androidDir, 'src')
srcTree.deleteDir()
int kept = 0
javaRoot.eachFileRecurse { File f ->
    if (!f.isFile() || !(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
    def rel = base.toPath().relativize(f.toPath()).toString()
    if (rel in leftOut) return
    def link = new File(srcTree, javaRoot.toPath().relativize(f.toPath()).toString())
    link.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
    kept++
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(srcTree.path)
def stubLibs = new File(base, 'stubs/libs')
if (stubLibs.isDirectory()) project.addCompileSourceRoot(stubLibs.path)
def stubServer = new File(base, 'stubs/server')
if (stubServer.isDirectory()) project.addTestCompileSourceRoot(stubServer.path)
say "sources: $kept files built, ${leftOut.size()} left out (README.md)"

// ---------------------------------------------------------------- 5. protobuf: src/main/proto -> Java (lite)
def protoDir = new File(base, 'src/main/proto')
def protos = []
if (protoDir.isDirectory()) protoDir.eachFileRecurse { File f -> if (f.name.endsWith('.proto')) protos << f }
if (protos) {
    def arch = System.getProperty('os.arch').toLowerCase()
    def classifier = (arch in ['aarch64', 'arm64']) ? 'linux-aarch_64' : (arch in ['amd64', 'x86_64']) ? 'linux-x86_64' : null
    if (classifier == null) throw new IllegalStateException("no protoc for this machine ($arch)")
    def protocVersion = props['protobuf.version']
    def protocFile = system.resolveArtifact(rs, new ArtifactRequest(
            new AetherArtifact('com.google.protobuf', 'protoc', classifier, 'exe', protocVersion), repos, null)).artifact.file
    def protoc = new File(androidDir, "protoc-${protocVersion}-${classifier}.exe")
    if (!protoc.exists() || protoc.length() != protocFile.length()) protoc.bytes = protocFile.bytes
    protoc.setExecutable(true)
    def protoOut = new File(out, 'generated-sources/protobuf')
    protoOut.deleteDir()
    protoOut.mkdirs()
    // the well-known types (google/protobuf/*.proto) a schema imports come with the protobuf-javalite jar
    def wellKnown = new File(androidDir, 'proto-include')
    def lite = resolved.find { it.artifactId == 'protobuf-javalite' }?.file
    if (lite != null) new ZipFile(lite).withCloseable { zip ->
        zip.entries().findAll { it.name.startsWith('google/protobuf/') && it.name.endsWith('.proto') }.each { e ->
            def to = new File(wellKnown, e.name)
            to.parentFile.mkdirs()
            to.bytes = zip.getInputStream(e).bytes
        }
    }
    def (rc, text) = run([protoc.path, "--java_out=lite:${protoOut.path}", "-I${protoDir.path}", "-I${wellKnown.path}"] + protos.collect { it.path }.sort())
    if (rc != 0) throw new IllegalStateException("protoc failed:\n$text")
    project.addCompileSourceRoot(protoOut.path)
    say "protoc ($classifier): ${protos.size()} .proto files"
}
