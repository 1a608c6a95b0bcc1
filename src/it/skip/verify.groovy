assert new File(basedir, 'build.log').text.contains('Skipped execution as per configuration')
assert !new File(basedir, 'target/sonatype-clm').exists()
