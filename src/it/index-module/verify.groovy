def xml = new File(basedir, 'child/target/sonatype-clm/module.xml').text
assert xml =~ /<module id="it:child:jar:1.0" idKind="maven" pathname="[^"]+" parentId="it:parent:pom:1.0">/
assert xml.contains('<builderInfo key="clm.tool" value="maven"/>')
assert xml =~ /<producedArtifact id="it:child:jar:1.0" pathname="[^"]+child-1.0.jar" monitored="true"\/>/
assert xml =~ /<consumedArtifact id="org.apache.commons:commons-text:jar:1.10.0" pathname="[^"]+" monitored="true"\/>/
assert xml =~ /<consumedArtifact id="junit:junit:jar:4.13.2" pathname="[^"]+" monitored="false"\/>/
assert xml =~ /<dependency id="org.apache.commons:commons-text:jar:1.10.0" direct="true" pathname="[^"]+"><dependency id="org.apache.commons:commons-lang3:jar:3.12.0" direct="false">/
