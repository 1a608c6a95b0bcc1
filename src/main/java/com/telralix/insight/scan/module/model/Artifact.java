/*
 * One artifact with setters that return this so calls can be chained; monitored starts true and
 * changes only through setMonitored.
 */
package com.telralix.insight.scan.module.model;

import java.io.File;

/**
 * An artifact a module produces or consumes. Produced artifacts are always monitored.
 */
public class Artifact
{
  private String id;

  private File pathname;

  /**
   * Defaults to true, so an artifact is written as monitored unless set otherwise.
   */
  private boolean monitored = true;

  public String getId() {
    return id;
  }

  public Artifact setId(final String id) {
    this.id = id;
    return this;
  }

  public File getPathname() {
    return pathname;
  }

  public Artifact setPathname(final File pathname) {
    this.pathname = pathname;
    return this;
  }

  public boolean isMonitored() {
    return monitored;
  }

  public Artifact setMonitored(final boolean monitored) {
    this.monitored = monitored;
    return this;
  }
}
