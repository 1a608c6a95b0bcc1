/*
 * Records facts about the machine running a scan into that scan's summary. scan always reads the
 * scanner driver and version from a bundled properties file. Then, depending on configuration
 * flags, it adds the OS name, processor architecture, host name and non-loopback addresses, and
 * selected JVM properties. Each fact goes into a dedicated summary field where one exists and also
 * into a client-info entry; lookup failures are logged and skipped rather than thrown.
 */
package com.telralix.insight.scan.client;

import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanSummary;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner for client-specific attributes.
 *
 */
@Named
public class ClientScanner
{
  private final Logger log;

  @Inject
  public ClientScanner() {
    this(LoggerFactory.getLogger(ClientScanner.class));
  }

  public ClientScanner(final Logger log) {
    this.log = log;
  }

  public void scan(final ClientScanRequest request) {
    ScanSummary summary = request.getScan().getSummary();

    ScanConfiguration configuration = request.getScan().getConfiguration();

    // unconditionally scan the type and version of the scanner driver
    doScanner(summary);

    // Each optional section is guarded by a flag read with getBoolean, passing true as the first
    // argument.
    if (configuration.getBoolean(true, "operatingSystem")) {
      doOperatingSystem(summary);
    }
    if (configuration.getBoolean(true, "procArch")) {
      doProcessorArchitecture(summary);
    }
    if (configuration.getBoolean(true, "ipAddresses")) {
      doIpAddresses(summary);
    }
    if (configuration.getBoolean(true, "jreInfo")) {
      doJreInfo(summary);
    }
  }

  /**
   * Returns null when neither resource exists; the caller owns the stream and must close it.
   */
  private InputStream getClientInfoDescriptor() {
    // first try integrator supplied property file
    InputStream is = getClass().getResourceAsStream("/com/telralix/insight/client.properties");
    if (is == null) {
      // if not found, try standard property file
      is = getClass().getResourceAsStream("/com/telralix/insight/scan/scanner.properties");
    }

    return is;
  }

  private void doScanner(final ScanSummary summary) {
    // Try-with-resources skips closing a null resource, so the null check below is reached without
    // error.
    try (InputStream is = getClientInfoDescriptor()) {
      if (is == null) {
        log.warn("Could not locate client info descriptor");
        return;
      }

      Properties props = new Properties();
      props.load(is);
      // Missing keys give null driver or version values, which are copied into client info as they
      // are.
      summary.setScannerDriver(props.getProperty("driver"));
      summary.setScannerVersion(props.getProperty("version"));

      summary.putClientInfo("insight.scannerDriver", summary.getScannerDriver());
      summary.putClientInfo("insight.scannerVersion", summary.getScannerVersion());
    } catch (IOException e) {
      log.warn("Could not read client info descriptor", e);
    }
  }

  private void doOperatingSystem(final ScanSummary summary) {
    String name = System.getProperty("os.name");
    summary.setOperatingSystem(name);

    summary.putClientInfo("os.name", name);
  }

  private void doProcessorArchitecture(final ScanSummary summary) {
    String arch = System.getProperty("os.arch");
    summary.setProcessorArchitecture(arch);

    summary.putClientInfo("os.arch", arch);
  }

  private void doIpAddresses(final ScanSummary summary) {
    try {
      InetAddress local = InetAddress.getLocalHost();

      summary.setHostName(local.getHostName());
      summary.putClientInfo("network.hostName", summary.getHostName());

      StringBuilder buffer = new StringBuilder(128);
      for (InetAddress addr : InetAddress.getAllByName(local.getHostName())) {
        if (!addr.isLoopbackAddress()) {
          summary.addIpAddress(addr.getHostAddress());

          if (buffer.length() > 0) {
            buffer.append(",");
          }
          buffer.append(addr.getHostAddress());
        }
      }

      summary.putClientInfo("network.ipAddress", buffer.toString());
    } catch (UnknownHostException e) {
      log.debug("Could not determine IP address of localhost", e);
    }
  }

  private void doJreInfo(final ScanSummary summary) {
    Properties props = new Properties();
    // Works on a copy, so removing keys below leaves the JVM's system properties untouched.
    props.putAll(System.getProperties());

    // we're only interested in the java version information
    for (Iterator<Object> it = props.keySet().iterator(); it.hasNext();) {
      String key = it.next().toString();
      // java.version must match exactly and the other keys by prefix. So java.vm.name is kept,
      // while java.vendor (no trailing dot), java.version.date and java.home are removed.
      if (key.equals("java.version") || key.startsWith("java.vm.") || key.startsWith("java.vendor.") ||
          key.startsWith("java.specification.") || key.startsWith("java.runtime."))
      {
        // keep these
      }
      else {
        it.remove();
      }
    }

    summary.putClientInfo(props);
  }

}
