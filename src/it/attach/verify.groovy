import java.security.MessageDigest
import java.util.zip.GZIPInputStream

def scan = new GZIPInputStream(new FileInputStream(new File(basedir, 'target/sonatype-clm/scan.xml.gz'))).text
assert scan.contains('<property key="additionalScopes" value="test"/>')
assert scan.contains('<property key="custom" value="x"/>')
assert scan.contains('<metadata commitHash="0123abcd"/>')
assert scan.contains('key="os.name"') && !scan.contains('key="os.arch"') && !scan.contains('key="java.')
def jar = new File(localRepositoryPath, 'org/apache/commons/commons-text/1.10.0/commons-text-1.10.0.jar')
def sha1 = MessageDigest.getInstance('SHA-1').digest(jar.bytes).encodeHex().toString()
assert scan =~ /<file kind="consumed" id="org.apache.commons:commons-text:jar:1.10.0" path="[^"]+" sha1="$sha1"/
assert scan.contains('<file kind="consumed" id="junit:junit:jar:4.13.2"')
assert scan.contains('<dependency id="org.apache.commons:commons-text:jar:1.10.0" direct="true"><child id="org.apache.commons:commons-lang3:jar:3.12.0"/>')
assert new File(localRepositoryPath, 'it/attach/1.0/attach-1.0-sonatype-clm-scan.xml.gz').isFile()
