/*
 * Package-private plain tar driver that logs a warning whenever creating an archive's input shop
 * fails. The message is built by TFileUtils from the model and exception.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.archive.tar.TarDriver;
import de.schlichtherle.truezip.fs.archive.tar.TarInputShop;
import de.schlichtherle.truezip.socket.IOPoolProvider;
import de.schlichtherle.truezip.socket.InputSocket;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension to the TAR driver to log errors when opening archives.
 *
 */
class InsightTarDriver
    extends TarDriver
{

  private static final Logger log = LoggerFactory.getLogger(InsightTarDriver.class);

  public InsightTarDriver(final IOPoolProvider ioPoolProvider) {
    super(ioPoolProvider);
  }

  @Override
  public TarInputShop newInputShop(final FsModel model, final InputSocket<?> input)
      throws IOException
  {
    try {
      return super.newInputShop(model, input);
    }
    catch (IOException ex) {
      log.warn(TFileUtils.getDriverErrorMessage(model, ex));
      // The original exception is rethrown unchanged, so callers still see the failure. Unlike the
      // compressed variants, this hooks the public socket-based method.
      throw ex;
    }
  }
}
