package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;

import java.io.IOException;

/**
 * TrueZIP helpers: the archive detector of the file scanner, which opens tar archives through the
 * Insight drivers, and the message these drivers log when an archive fails to open.
 */
public final class TFileUtils
{
  public static final TArchiveDetector ARCHIVE_DETECTOR = new TArchiveDetector(TArchiveDetector.NULL, new Object[][] {
      { "tar", new InsightTarDriver(IOPoolLocator.SINGLETON) },
      { "tar.gz|tgz", new InsightTarGZipDriver(IOPoolLocator.SINGLETON) },
      { "tar.bz2|tbz2", new InsightTarBZip2Driver(IOPoolLocator.SINGLETON) },
      { "tar.xz|txz", new InsightTarXZDriver(IOPoolLocator.SINGLETON) }
  });

  private TFileUtils() {
  }

  public static String getDriverErrorMessage(final FsModel model, final IOException ex) {
    return "Could not open archive " + model.getMountPoint() + ": " + ex.getMessage();
  }
}
