/*
 * Holds the client facts and timing that ScanWriter.writeSummary puts into a scan's summary
 * element. Text fields are written as attributes and left out when null. The IP list and the
 * client-info map become one child element per item. Start and end times are zero until set and
 * are always written.
 */
package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Describes the client that ran a scan and when it ran.
 */
public class ScanSummary
{
  private String scannerDriver;

  private String scannerVersion;

  private String operatingSystem;

  private String processorArchitecture;

  private String hostName;

  /**
   * Keeps duplicates and insertion order; each add gives one ipAddress element.
   */
  private final List<String> ipAddresses = new ArrayList<>();

  /**
   * A TreeMap, so client info is written sorted by key, and a repeated key keeps its last value.
   */
  private final Map<String, String> clientInfo = new TreeMap<>();

  private long startTime;

  private long endTime;

  public String getScannerDriver() {
    return scannerDriver;
  }

  public void setScannerDriver(final String scannerDriver) {
    this.scannerDriver = scannerDriver;
  }

  public String getScannerVersion() {
    return scannerVersion;
  }

  public void setScannerVersion(final String scannerVersion) {
    this.scannerVersion = scannerVersion;
  }

  public String getOperatingSystem() {
    return operatingSystem;
  }

  public void setOperatingSystem(final String operatingSystem) {
    this.operatingSystem = operatingSystem;
  }

  public String getProcessorArchitecture() {
    return processorArchitecture;
  }

  public void setProcessorArchitecture(final String processorArchitecture) {
    this.processorArchitecture = processorArchitecture;
  }

  public String getHostName() {
    return hostName;
  }

  public void setHostName(final String hostName) {
    this.hostName = hostName;
  }

  public List<String> getIpAddresses() {
    return ipAddresses;
  }

  public void addIpAddress(final String ipAddress) {
    ipAddresses.add(ipAddress);
  }

  public Map<String, String> getClientInfo() {
    return clientInfo;
  }

  public void putClientInfo(final String key, final String value) {
    clientInfo.put(key, value);
  }

  /**
   * Copies every property, including those from the Properties defaults, since stringPropertyNames
   * lists them too, over any existing entries with the same key.
   */
  public void putClientInfo(final Properties properties) {
    for (String key : properties.stringPropertyNames()) {
      clientInfo.put(key, properties.getProperty(key));
    }
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * Takes the current time as the start time.
   */
  public void setStartTime() {
    // Milliseconds since the epoch; end minus start gives the duration, e.g. 1500 when the end is
    // set 1.5 seconds later.
    startTime = System.currentTimeMillis();
  }

  public long getEndTime() {
    return endTime;
  }

  /**
   * Takes the current time as the end time.
   */
  public void setEndTime() {
    endTime = System.currentTimeMillis();
  }
}
