/*
 * Collects one module's identity, files and dependencies for FileScanner.scan, which reads them
 * back through the package-private getters. Consumed and produced files share one list and are
 * written in the order they were added. Dependencies are likewise written in order, each with its
 * child ids as given.
 */
package com.telralix.insight.scan.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One module to scan: its identity, its consumed and produced files and its dependency tree.
 */
public class ModuleScanRequest
{
  private final ScanSession scanSession;

  private File basedir;

  private String moduleId;

  private String idKind;

  private String parentId;

  private final List<ModuleFile> files = new ArrayList<>();

  private final List<ModuleDependency> dependencies = new ArrayList<>();

  public ModuleScanRequest(final ScanSession scanSession) {
    this.scanSession = scanSession;
  }

  public void setBasedir(final File basedir) {
    this.basedir = basedir;
  }

  /**
   * Sets all three identity fields at once; ScanWriter.startModule later leaves out any that are
   * null as attributes.
   */
  public void setModule(final String moduleId, final String idKind, final String parentId) {
    this.moduleId = moduleId;
    this.idKind = idKind;
    this.parentId = parentId;
  }

  /**
   * The kind string becomes the kind attribute of the file element in the scan.
   */
  public void addConsumedFile(final File file, final String id) {
    files.add(new ModuleFile("consumed", file, id));
  }

  public void addProducedFile(final File file, final String id) {
    files.add(new ModuleFile("produced", file, id));
  }

  /**
   * The child list is stored by reference, so changes made to it before the scan runs show in the
   * written dependency.
   */
  public void addDependency(final String id, final boolean direct, final List<String> childIds) {
    dependencies.add(new ModuleDependency(id, direct, childIds));
  }

  ScanSession getScanSession() {
    return scanSession;
  }

  File getBasedir() {
    return basedir;
  }

  String getModuleId() {
    return moduleId;
  }

  String getIdKind() {
    return idKind;
  }

  String getParentId() {
    return parentId;
  }

  List<ModuleFile> getFiles() {
    return files;
  }

  List<ModuleDependency> getDependencies() {
    return dependencies;
  }

  static class ModuleFile
  {
    final String kind;

    final File file;

    final String id;

    ModuleFile(final String kind, final File file, final String id) {
      this.kind = kind;
      this.file = file;
      this.id = id;
    }
  }

  static class ModuleDependency
  {
    final String id;

    final boolean direct;

    final List<String> childIds;

    ModuleDependency(final String id, final boolean direct, final List<String> childIds) {
      this.id = id;
      this.direct = direct;
      this.childIds = childIds;
    }
  }
}
