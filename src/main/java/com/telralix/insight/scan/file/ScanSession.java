package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

/**
 * A scan being written: modules scanned in this session go to its writer.
 */
public class ScanSession
{
  private final Scan scan;

  private final ScanWriter writer;

  public ScanSession(final Scan scan, final ScanWriter writer) {
    this.scan = scan;
    this.writer = writer;
  }

  public ScanWriter getWriter() {
    return writer;
  }
}
