/*
 * One node of a dependency tree: its id, whether it is direct, and its file, with children kept in
 * the order added. ModuleIoManager writes the nodes recursively, so the tree must not contain a
 * cycle.
 */
package com.telralix.insight.scan.module.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a module's dependency tree, holding its nested dependencies.
 */
public class Dependency
{
  private String id;

  private boolean direct;

  private File pathname;

  /**
   * Returned as is by getDependencies, so callers can also add through it.
   */
  private final List<Dependency> dependencies = new ArrayList<>();

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public boolean isDirect() {
    return direct;
  }

  public void setDirect(final boolean direct) {
    this.direct = direct;
  }

  public File getPathname() {
    return pathname;
  }

  public void setPathname(final File pathname) {
    this.pathname = pathname;
  }

  public List<Dependency> getDependencies() {
    return dependencies;
  }

  public void addDependency(final Dependency dependency) {
    dependencies.add(dependency);
  }
}
