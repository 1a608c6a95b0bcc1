/*
 * Opens a new ScanWriter on the given file, creating missing directories, per call.
 */
package com.telralix.insight.scan.model.io;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * Creates the writers that save scans.
 */
public class ScanWriterFactory
{
  public ScanWriter newWriter(final File scanFile) throws IOException, XMLStreamException {
    return new ScanWriter(scanFile);
  }
}
