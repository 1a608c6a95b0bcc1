package com.telralix.insight.scan.model;

/**
 * A scan: its configuration and its summary.
 */
public class Scan
{
  private final ScanSummary summary = new ScanSummary();

  private ScanConfiguration configuration;

  public ScanSummary getSummary() {
    return summary;
  }

  public ScanConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(final ScanConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Third-party scanners are not run by this plugin, so a scan never holds their content.
   */
  public boolean hasThirdPartyScanContent() {
    return false;
  }
}
