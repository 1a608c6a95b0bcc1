package com.telralix.insight.scan.file;

import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.file.ModuleScanRequest.ModuleDependency;
import com.telralix.insight.scan.file.ModuleScanRequest.ModuleFile;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.stream.XMLStreamException;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;

/**
 * Scans a module's files: each file's SHA-1 and size and, for a tar archive, those of its entries.
 */
public class FileScanner
{
  public void scan(final ModuleScanRequest request)
      throws IOException, XMLStreamException, NoSuchAlgorithmException
  {
    final ScanWriter writer = request.getScanSession().getWriter();
    writer.startModule(request.getModuleId(), request.getIdKind(), request.getBasedir(), request.getParentId());
    for (ModuleFile file : request.getFiles()) {
      writer.startFile(file.kind, file.id, file.file.getPath(), sha1(new FileInputStream(file.file)),
          file.file.length());
      // An archive that fails to open is no directory: it stays a plain file, and its driver logs why.
      final TFile archive = new TFile(file.file, TFileUtils.ARCHIVE_DETECTOR);
      if (archive.isArchive() && archive.isDirectory()) {
        try {
          scanEntries(writer, archive, archive);
        }
        finally {
          TVFS.umount(archive);
        }
      }
      writer.endFile();
    }
    for (ModuleDependency dependency : request.getDependencies()) {
      writer.writeDependency(dependency.id, dependency.direct, dependency.childIds);
    }
    writer.endModule();
  }

  /**
   * Records the entries below the folder, with their paths inside the archive. Nested archives are
   * folders too, so their entries are recorded as well.
   */
  private void scanEntries(final ScanWriter writer, final TFile archive, final TFile folder)
      throws IOException, XMLStreamException, NoSuchAlgorithmException
  {
    for (TFile entry : folder.listFiles()) {
      if (entry.isDirectory()) {
        scanEntries(writer, archive, entry);
      }
      else {
        writer.writeEntry(entry.getPath().substring(archive.getPath().length() + 1),
            sha1(new TFileInputStream(entry)), entry.length());
      }
    }
  }

  private String sha1(final InputStream in) throws IOException, NoSuchAlgorithmException {
    final MessageDigest digest = MessageDigest.getInstance("SHA-1");
    try (InputStream stream = in) {
      final byte[] buffer = new byte[8192];
      for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
        digest.update(buffer, 0, read);
      }
    }
    return String.format("%040x", new BigInteger(1, digest.digest()));
  }
}
