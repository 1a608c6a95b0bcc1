package com.telralix.insight.scan.model;

import java.io.File;

/**
 * The outcome of a scan: the file it was saved to.
 */
public class ClientScanResult
{
  private final File scanFile;

  public ClientScanResult(final File scanFile, final boolean hasThirdPartyScanContent) {
    this.scanFile = scanFile;
  }

  public File getScanFile() {
    return scanFile;
  }
}
