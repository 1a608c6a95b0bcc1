/*
 * Streams a scan as UTF-8 XML through a gzip stream into a file, writing each element as soon as
 * its method is called. Callers must keep the order: openScan, configuration, metadata, each
 * module with its files and dependencies, summary, then closeScan before close. No tree is built,
 * and open elements are closed only by the matching end method, so a skipped call breaks the
 * nesting. Null values are dropped as attributes rather than written empty.
 */
package com.telralix.insight.scan.model.io;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanMetadata;
import com.telralix.insight.scan.model.ScanSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a scan as gzipped XML, one part after the other: open, configuration, metadata, modules,
 * summary, close.
 */
public class ScanWriter
    implements AutoCloseable
{
  private final OutputStream out;

  private final XMLStreamWriter xml;

  public ScanWriter(final File scanFile) throws IOException, XMLStreamException {
    // Creates missing parent directories first; a failed mkdirs then surfaces as the exception
    // from FileOutputStream.
    scanFile.getAbsoluteFile().getParentFile().mkdirs();
    out = new GZIPOutputStream(new FileOutputStream(scanFile));
    // This encoding must match the one declared by openScan's start document.
    xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
  }

  public void openScan(final Scan scan) throws XMLStreamException {
    xml.writeStartDocument("UTF-8", "1.0");
    xml.writeStartElement("scan");
  }

  public void writeConfiguration(final ScanConfiguration configuration) throws XMLStreamException {
    final Properties properties = configuration.getProperties();
    xml.writeStartElement("configuration");
    // A sorted copy of the keys, defaults included, so properties are written in a stable order.
    for (String key : new TreeSet<>(properties.stringPropertyNames())) {
      // An empty element takes the attributes written right after it, so both attribute calls must
      // follow it directly.
      xml.writeEmptyElement("property");
      attribute("key", key);
      attribute("value", properties.getProperty(key));
    }
    xml.writeEndElement();
  }

  public void writeMetadata(final ScanMetadata metadata) throws XMLStreamException {
    xml.writeEmptyElement("metadata");
    attribute("commitHash", metadata.getCommitHash());
  }

  public void startModule(final String id, final String idKind, final File basedir, final String parentId)
      throws XMLStreamException
  {
    xml.writeStartElement("module");
    attribute("id", id);
    attribute("idKind", idKind);
    // The File's toString, its path as given, becomes the basedir attribute.
    attribute("basedir", basedir);
    attribute("parentId", parentId);
  }

  /**
   * Starts a consumed or produced file; its archive entries, if any, follow until endFile.
   */
  public void startFile(final String kind, final String id, final String path, final String sha1, final long size)
      throws XMLStreamException
  {
    xml.writeStartElement("file");
    attribute("kind", kind);
    attribute("id", id);
    attribute("path", path);
    attribute("sha1", sha1);
    attribute("size", size);
  }

  /**
   * Only valid between startFile and endFile, where FileScanner passes paths relative to the
   * archive.
   */
  public void writeEntry(final String path, final String sha1, final long size) throws XMLStreamException {
    xml.writeEmptyElement("entry");
    attribute("path", path);
    attribute("sha1", sha1);
    attribute("size", size);
  }

  public void endFile() throws XMLStreamException {
    xml.writeEndElement();
  }

  public void writeDependency(final String id, final boolean direct, final List<String> childIds)
      throws XMLStreamException
  {
    xml.writeStartElement("dependency");
    attribute("id", id);
    // Always written, as true or false, since the boxed boolean is never null.
    attribute("direct", direct);
    // childIds must not be null; an empty list gives a dependency with no child elements.
    for (String childId : childIds) {
      xml.writeEmptyElement("child");
      attribute("id", childId);
    }
    xml.writeEndElement();
  }

  public void endModule() throws XMLStreamException {
    xml.writeEndElement();
  }

  public void writeSummary(final ScanSummary summary) throws XMLStreamException {
    xml.writeStartElement("summary");
    attribute("scannerDriver", summary.getScannerDriver());
    attribute("scannerVersion", summary.getScannerVersion());
    attribute("operatingSystem", summary.getOperatingSystem());
    attribute("processorArchitecture", summary.getProcessorArchitecture());
    attribute("hostName", summary.getHostName());
    attribute("startTime", summary.getStartTime());
    attribute("endTime", summary.getEndTime());
    for (String ipAddress : summary.getIpAddresses()) {
      xml.writeEmptyElement("ipAddress");
      attribute("address", ipAddress);
    }
    for (Map.Entry<String, String> info : summary.getClientInfo().entrySet()) {
      xml.writeEmptyElement("clientInfo");
      attribute("key", info.getKey());
      attribute("value", info.getValue());
    }
    xml.writeEndElement();
  }

  public void closeScan() throws XMLStreamException {
    // Ends the scan element; writeEndDocument then closes any element still open.
    xml.writeEndElement();
    xml.writeEndDocument();
  }

  @Override
  public void close() throws IOException, XMLStreamException {
    // Closing the XML writer leaves the gzip stream open, so out is closed in finally; that close
    // writes the gzip trailer, without which the file is truncated.
    try {
      xml.close();
    }
    finally {
      out.close();
    }
  }

  /**
   * Writes the attribute only when the value is set.
   */
  private void attribute(final String name, final Object value) throws XMLStreamException {
    if (value != null) {
      xml.writeAttribute(name, value.toString());
    }
  }
}
