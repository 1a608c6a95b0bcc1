/*
 * Checks that loadDefaults only fills keys the properties lack, so given values win. It also
 * checks that resolveAliases moves each alias key's value to its main key and then removes the
 * alias.
 */
package com.telralix.insight.scan.config;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ScanPropertiesLoaderTest
{
  @Test
  public void givenValuesBeatDefaultsAndAliasesMove() throws Exception {
    final Properties props = new Properties();
    props.setProperty("jreInfo", "false");
    props.setProperty("os.arch", "false");
    props.setProperty("ipAddresses", "true");
    props.setProperty("network.hostName", "false");

    final ScanPropertiesLoader loader = new ScanPropertiesLoader();
    loader.loadDefaults(props, "configuration.properties");
    loader.resolveAliases(props);

    assertEquals("false", props.getProperty("jreInfo"));
    // operatingSystem was never set, so "true" comes from configuration.properties.
    assertEquals("true", props.getProperty("operatingSystem"));
    // The "false" given under the alias os.arch ends up under procArch.
    assertEquals("false", props.getProperty("procArch"));
    assertEquals("true", props.getProperty("ipAddresses"));
    assertFalse(props.containsKey("os.arch") || props.containsKey("network.hostName"));
  }
}
