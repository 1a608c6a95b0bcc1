assert new File(basedir, 'build.log').text.contains('Unable to parse additional scope [bogus]')
