// The Android build steps that Maven lacks, run by gmavenplus in generate-sources:
// puts each AAR's classes.jar on the class path, builds R and target/resources.ap_ from the app's
// and the AARs' resources with Debian's aapt, and tells Robolectric where they are.
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def rDir = new File(target, 'generated-sources/r')
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.addedToClasspath = true

def resDirs = [new File(base, 'src/main/res')]
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aars/${aar.groupId}-${aar.artifactId}-${aar.version}")
    if (!dir.exists()) {
        new ZipFile(aar.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                def out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
            }
        }
        def res = new File(dir, 'res')
        if (res.exists()) {
            // Debian's aapt knows the framework up to API 29: newer qualified dirs are left out,
            // android:lStar (API 31) is stripped, and the <id/> shorthand is written out in full.
            res.eachDir { if ((it.name =~ /-v(\d+)/).with { m -> m.find() && m.group(1).toInteger() > 29 }) it.deleteDir() }
            res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.text
                def fixed = text.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/<\/id>/, '</item>')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '').replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.text = fixed
            }
        }
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = onClasspath
    def res = new File(dir, 'res')
    if (res.exists()) resDirs << res
    packages << DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(dir, 'AndroidManifest.xml')).documentElement.getAttribute('package')
}

rDir.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
               '-I', project.properties['android.framework'], '-J', rDir.path, '-F', apk.path] +
        resDirs.collectMany { ['-S', it.path] } + ['--extra-packages', packages.unique().join(':')]
def aapt = command.execute()
def errors = new StringBuilder()
aapt.consumeProcessOutput(System.out, errors)
if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$errors")

// androidx.core still reads the stripped attribute's index; the app attribute lStar stands in.
def coreR = new File(rDir, 'androidx/core/R.java')
coreR.text = coreR.text.replaceFirst(/(public static final int ColorStateListItem_lStar\s*=\s*\d+;)/,
        '$1 public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;')
project.addCompileSourceRoot(rDir.path)

def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\n" +
        "android_custom_package=com.example.mtglifecounter\n"
