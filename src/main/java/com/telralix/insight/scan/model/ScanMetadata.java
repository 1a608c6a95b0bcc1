package com.telralix.insight.scan.model;

/**
 * Facts about the scanned sources, such as the commit they were built from.
 */
public class ScanMetadata
{
  private String commitHash;

  public String getCommitHash() {
    return commitHash;
  }

  public void setCommitHash(final String commitHash) {
    this.commitHash = commitHash;
  }
}
