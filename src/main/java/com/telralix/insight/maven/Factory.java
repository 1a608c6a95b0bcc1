package com.telralix.insight.maven;

import com.telralix.insight.scan.client.ClientScanner;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.FileScanner;
import com.telralix.insight.scan.model.io.ScanWriterFactory;
import com.telralix.insight.scan.module.io.ModuleIoManager;

import org.apache.maven.plugin.logging.Log;

/**
 * Creates, once each, the parts the goals run through. They log through slf4j, which Maven binds to
 * its own console, so the goal's log is not handed on.
 */
public class Factory
{
  private final ScanWriterFactory scanWriterFactory = new ScanWriterFactory();

  private final ClientScanner clientScanner = new ClientScanner();

  private final FileScanner fileScanner = new FileScanner();

  private final ScanPropertiesLoader scanPropertiesLoader = new ScanPropertiesLoader();

  private final ModuleIoManager moduleIoManager = new ModuleIoManager();

  public Factory(final Log log) {
  }

  public ScanWriterFactory getScanWriterFactory() {
    return scanWriterFactory;
  }

  public ClientScanner getClientScanner() {
    return clientScanner;
  }

  public FileScanner getFileScanner() {
    return fileScanner;
  }

  public ScanPropertiesLoader getScanPropertiesLoader() {
    return scanPropertiesLoader;
  }

  public ModuleIoManager getModuleIoManager() {
    return moduleIoManager;
  }
}
