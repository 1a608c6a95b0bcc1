/*
 * Scans two produced files of one module: a gzip tar with two one-byte entries, and a file named
 * .tar.gz that holds plain text. It then reads back the gzip-compressed scan XML. Each tar entry
 * must appear with its path and SHA-1. The unreadable archive must still appear as a plain file
 * element with its id, path, SHA-1 and size.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

public class FileScannerTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void recordsTarEntriesAndKeepsBrokenArchiveAsPlainFile() throws Exception {
    final File archive = temp.newFile("good.tar.gz");
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)))) {
      // Each entry's content is the last character of its name, "a" or "b", which matches the size
      // of 1.
      for (String name : new String[] { "a", "dir/b" }) {
        final TarArchiveEntry entry = new TarArchiveEntry(name + ".txt");
        // The tar header carries the length, so the size is set before putArchiveEntry.
        entry.setSize(1);
        tar.putArchiveEntry(entry);
        tar.write(name.substring(name.length() - 1).getBytes(StandardCharsets.UTF_8));
        tar.closeArchiveEntry();
      }
    }
    final File broken = temp.newFile("broken.tar.gz");
    // These nine bytes give the expected size="9".
    Files.write(broken.toPath(), "not a tar".getBytes(StandardCharsets.UTF_8));
    final File scanFile = new File(temp.getRoot(), "scan.xml.gz");

    // Closing the writer finishes the gzip stream before the file is read back.
    try (ScanWriter writer = new ScanWriter(scanFile)) {
      final ModuleScanRequest request = new ModuleScanRequest(new ScanSession(new Scan(), writer));
      request.setModule("g:m:jar:1", "maven", null);
      request.addProducedFile(archive, "g:good:tar.gz:1");
      request.addProducedFile(broken, "g:broken:tar.gz:1");
      new FileScanner().scan(request);
    }

    // With the "\\A" delimiter, next() returns the whole stream as one token.
    final String scan = new Scanner(new GZIPInputStream(new FileInputStream(scanFile)), "UTF-8").useDelimiter("\\A")
        .next();
    assertTrue(scan, scan.contains("<entry path=\"a.txt\" sha1=\"86f7e437faa5a7fce15d1ddcb9eaeaea377667b8\""));
    assertTrue(scan, scan.contains("<entry path=\"dir/b.txt\" sha1=\"e9d71f5ee7c92d6dc9e92ffdad17b8bd49418f98\""));
    // The closing tag follows the attributes directly, which shows that no entries were recorded
    // for the broken archive.
    assertTrue(scan, scan.contains("id=\"g:broken:tar.gz:1\" path=\"" + broken.getPath()
        + "\" sha1=\"0c582313037de1de24a9cc3926feae8788a241ee\" size=\"9\"></file>"));
  }
}
