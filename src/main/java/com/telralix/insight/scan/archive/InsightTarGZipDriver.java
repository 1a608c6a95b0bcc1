/*
 * Adds a warning log to the tar.gz driver. When opening an archive's input fails, the message
 * TFileUtils builds from the model and exception is logged before the error propagates.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.archive.tar.TarGZipDriver;
import de.schlichtherle.truezip.fs.archive.tar.TarInputShop;
import de.schlichtherle.truezip.socket.IOPoolProvider;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension to the tar.gz driver to log errors when opening archives.
 *
 */
public class InsightTarGZipDriver
    extends TarGZipDriver
{
  private static final Logger log = LoggerFactory.getLogger(InsightTarGZipDriver.class);

  public InsightTarGZipDriver(final IOPoolProvider ioPoolProvider) {
    super(ioPoolProvider);
  }

  @Override
  protected TarInputShop newTarInputShop(final FsModel model, final InputStream in) throws IOException {
    try {
      return super.newTarInputShop(model, in);
    }
    catch (IOException ex) {
      log.warn(TFileUtils.getDriverErrorMessage(model, ex));
      // Rethrowing the same exception keeps the superclass's failure behaviour, so the log entry
      // is the only addition.
      throw ex;
    }
  }
}
