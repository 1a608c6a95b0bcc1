package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

/**
 * A scan being written: modules scanned in this session go to the scan's writer.
 */
public class ScanSession
{
  private final ScanWriter writer;

  public ScanSession(final Scan scan, final ScanWriter writer) {
    this.writer = writer;
  }

  public ScanWriter getWriter() {
    return writer;
  }
}
