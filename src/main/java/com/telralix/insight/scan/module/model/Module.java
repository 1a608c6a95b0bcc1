/*
 * Gathers what ModuleIoManager.writeModule saves for one module. Identity fields have plain
 * setters. Builder info, artifacts and dependencies only grow, each in insertion order, and their
 * getters return the live collections.
 */
package com.telralix.insight.scan.module.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A module as recorded by the index goal: its identity, builder info, parent, produced and consumed
 * artifacts and dependency tree.
 */
public class Module
{
  private String id;

  private String idKind;

  private File pathname;

  private String parentId;

  /**
   * Insertion order is kept, and setting an existing key replaces its value in place, e.g. setting
   * a, b, then a again writes a first with its new value.
   */
  private final Map<String, String> builderInfo = new LinkedHashMap<>();

  private final List<Artifact> producedArtifacts = new ArrayList<>();

  private final List<Artifact> consumedArtifacts = new ArrayList<>();

  /**
   * Holds only the top-level nodes; deeper ones hang from each Dependency's own list.
   */
  private final List<Dependency> dependencies = new ArrayList<>();

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getIdKind() {
    return idKind;
  }

  public void setIdKind(final String idKind) {
    this.idKind = idKind;
  }

  public File getPathname() {
    return pathname;
  }

  public void setPathname(final File pathname) {
    this.pathname = pathname;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(final String parentId) {
    this.parentId = parentId;
  }

  public Map<String, String> getBuilderInfo() {
    return builderInfo;
  }

  public void setBuilderInfo(final String key, final String value) {
    builderInfo.put(key, value);
  }

  public List<Artifact> getProducedArtifacts() {
    return producedArtifacts;
  }

  public void addProducedArtifact(final Artifact artifact) {
    producedArtifacts.add(artifact);
  }

  public List<Artifact> getConsumedArtifacts() {
    return consumedArtifacts;
  }

  public void addConsumedArtifact(final Artifact artifact) {
    consumedArtifacts.add(artifact);
  }

  public List<Dependency> getDependencies() {
    return dependencies;
  }

  public void addDependency(final Dependency dependency) {
    dependencies.add(dependency);
  }
}
