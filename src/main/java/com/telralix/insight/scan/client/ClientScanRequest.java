package com.telralix.insight.scan.client;

import com.telralix.insight.scan.model.Scan;

/**
 * Asks the client scanner to describe this client in the scan's summary.
 */
public class ClientScanRequest
{
  private final Scan scan;

  public ClientScanRequest(final Scan scan) {
    this.scan = scan;
  }

  public Scan getScan() {
    return scan;
  }
}
