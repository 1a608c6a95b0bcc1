package com.telralix.insight.scan.model;

import java.util.Properties;

/**
 * The settings a scan was run with.
 */
public class ScanConfiguration
{
  private final Properties properties;

  public ScanConfiguration(final Properties properties) {
    this.properties = properties;
  }

  public Properties getProperties() {
    return properties;
  }

  /**
   * Returns the default value when the key is absent.
   */
  public boolean getBoolean(final boolean defaultValue, final String key) {
    final String value = properties.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
