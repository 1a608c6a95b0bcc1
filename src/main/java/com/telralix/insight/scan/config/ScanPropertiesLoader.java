package com.telralix.insight.scan.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Completes scan properties with their defaults and maps the client-info names of a section to the
 * key that switches it.
 */
public class ScanPropertiesLoader
{
  private static final Map<String, String> ALIASES = new LinkedHashMap<>();

  static {
    ALIASES.put("os.name", "operatingSystem");
    ALIASES.put("os.arch", "procArch");
    ALIASES.put("network.hostName", "ipAddresses");
    ALIASES.put("network.ipAddress", "ipAddresses");
  }

  /**
   * Sets each default of the named resource beside this class that the properties lack, by its key
   * or by one of its aliases. A value already set always wins.
   */
  public void loadDefaults(final Properties props, final String resourceName) throws IOException {
    final Properties defaults = new Properties();
    try (InputStream in = getClass().getResourceAsStream(resourceName)) {
      defaults.load(in);
    }
    for (String key : defaults.stringPropertyNames()) {
      if (!props.containsKey(key) && !hasAlias(props, key)) {
        props.setProperty(key, defaults.getProperty(key));
      }
    }
  }

  /**
   * Moves each alias's value to its key, unless the key was given itself, and removes the alias.
   */
  public void resolveAliases(final Properties props) {
    for (Map.Entry<String, String> alias : ALIASES.entrySet()) {
      final Object value = props.remove(alias.getKey());
      if (value != null && !props.containsKey(alias.getValue())) {
        props.put(alias.getValue(), value);
      }
    }
  }

  private boolean hasAlias(final Properties props, final String key) {
    for (Map.Entry<String, String> alias : ALIASES.entrySet()) {
      if (alias.getValue().equals(key) && props.containsKey(alias.getKey())) {
        return true;
      }
    }
    return false;
  }
}
