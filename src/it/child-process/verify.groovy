def xml = new File(basedir, 'target/sonatype-clm/module.xml').text
assert xml.contains('<producedArtifact id="it:child-process:zip:1.0" pathname="pom.xml" monitored="true"/>')
