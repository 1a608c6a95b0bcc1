/*
 * Saves a Module as an uncompressed UTF-8 XML file in one call. The module element carries its
 * identity as attributes. Builder-info pairs follow, then produced and consumed artifacts, then
 * the dependency tree nested as deep as the model goes. Null values are left out as attributes, so
 * an unset id or parent does not appear.
 */
package com.telralix.insight.scan.module.io;

import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a module model as XML.
 */
public class ModuleIoManager
{
  public void writeModule(final File file, final Module module)
      throws IOException, XMLStreamException
  {
    // Parent directories are made first so a new output folder works; an existing file is
    // overwritten.
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      final XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
      xml.writeStartDocument("UTF-8", "1.0");
      xml.writeStartElement("module");
      attribute(xml, "id", module.getId());
      attribute(xml, "idKind", module.getIdKind());
      attribute(xml, "pathname", module.getPathname());
      attribute(xml, "parentId", module.getParentId());
      // Module keeps builder info in a LinkedHashMap, so pairs are written in the order they were
      // set.
      for (Map.Entry<String, String> info : module.getBuilderInfo().entrySet()) {
        xml.writeEmptyElement("builderInfo");
        attribute(xml, "key", info.getKey());
        attribute(xml, "value", info.getValue());
      }
      for (Artifact artifact : module.getProducedArtifacts()) {
        writeArtifact(xml, "producedArtifact", artifact);
      }
      for (Artifact artifact : module.getConsumedArtifacts()) {
        writeArtifact(xml, "consumedArtifact", artifact);
      }
      for (Dependency dependency : module.getDependencies()) {
        writeDependency(xml, dependency);
      }
      xml.writeEndElement();
      xml.writeEndDocument();
      // Closing the XML writer does not close the file stream; try-with-resources closes it.
      xml.close();
    }
  }

  private void writeArtifact(final XMLStreamWriter xml, final String element, final Artifact artifact)
      throws XMLStreamException
  {
    xml.writeEmptyElement(element);
    attribute(xml, "id", artifact.getId());
    attribute(xml, "pathname", artifact.getPathname());
    // A boolean, so it is always written, as true or false.
    attribute(xml, "monitored", artifact.isMonitored());
  }

  private void writeDependency(final XMLStreamWriter xml, final Dependency dependency) throws XMLStreamException {
    xml.writeStartElement("dependency");
    attribute(xml, "id", dependency.getId());
    attribute(xml, "direct", dependency.isDirect());
    attribute(xml, "pathname", dependency.getPathname());
    // Recursion mirrors the tree, e.g. A with child B with child C gives three nested dependency
    // elements.
    for (Dependency child : dependency.getDependencies()) {
      writeDependency(xml, child);
    }
    xml.writeEndElement();
  }

  /**
   * Writes the attribute only when the value is set.
   */
  private void attribute(final XMLStreamWriter xml, final String name, final Object value) throws XMLStreamException {
    if (value != null) {
      xml.writeAttribute(name, value.toString());
    }
  }
}
