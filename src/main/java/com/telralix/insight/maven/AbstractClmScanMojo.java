/*
 * Runs one complete scan as the base goal's exec: it builds the scan configuration from clm.scan.*
 * properties, then writes a single scan file through a ScanWriter. The order is fixed: open the
 * scan, write configuration and metadata, stamp the start time, run the client scanner, let the
 * subclass add modules through a ScanSession that shares the writer, stamp the end time, write the
 * summary and close. Only after the writer is closed does the subclass get the finished file
 * through processScanFile. The two-argument scanModules fills a ModuleScanRequest for one project
 * with its consumed and produced files and its dependency tree.
 */
package com.telralix.insight.maven;

import com.telralix.insight.scan.client.ClientScanRequest;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.ModuleScanRequest;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.ScanMetadata;
import com.telralix.insight.scan.model.io.ScanWriter;
import com.telralix.nexus.git.utils.commit.CommitHashFinderBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.dependency.graph.DependencyNode;

abstract class AbstractClmScanMojo
    extends AbstractClmMojo
{
  /**
   * Stripped from matching keys, so "clm.scan.foo" is passed on as "foo".
   */
  private static final String SCAN_PROP_PREFIX = "clm.scan.";

  @Parameter(defaultValue = "${project.build.directory}/sonatype-clm/scan.xml.gz", readonly = true)
  private File scanFile;

  protected File getScanFile() {
    return scanFile;
  }

  @Override
  protected final void exec() throws MojoExecutionException {
    getLog().info("Starting scan...");

    final Scan scan = new Scan();
    try {
      // Any exception while building the configuration is reported with the server-communication
      // message.
      scan.setConfiguration(new ScanConfiguration(getScanConfigProps()));
    }
    catch (final Exception e) {
      throw new MojoExecutionException("Could not communicate with IQ Server", e);
    }
    // The writer is closed even on failure, and any exception inside the block is rethrown with
    // the scan file's path.
    try (ScanWriter writer = factory.getScanWriterFactory().newWriter(scanFile)) {
      writer.openScan(scan);
      writer.writeConfiguration(scan.getConfiguration());
      writer.writeMetadata(createMetadata());

      // The start and end stamps bracket both the client scan and the module scans.
      scan.getSummary().setStartTime();
      factory.getClientScanner().scan(new ClientScanRequest(scan));

      final ScanSession scanSession = new ScanSession(scan, writer);
      scanModules(scanSession);
      scan.getSummary().setEndTime();
      writer.writeSummary(scan.getSummary());

      writer.closeScan();
    }
    catch (Exception e) {
      throw new MojoExecutionException("Could not save module scan to " + scanFile, e);
    }
    getLog().info("Saved module scan to " + scanFile);

    // Runs only after the writer is closed, so the file handed on is complete.
    processScanFile(new ClientScanResult(scanFile, scan.hasThirdPartyScanContent()));
  }

  /**
   * Scans all modules that are to be included into the scan.
   *
   * @param scanSession Reference to the scan session to which modules should be added, never {@code null}
   */
  protected abstract void scanModules(ScanSession scanSession)
      throws Exception;

  /**
   * Scans the specified project and all of its dependencies into the current scan session.
   *
   * @param scanSession Reference to the scan session to which modules should be added, never {@code null}
   * @param mvnProject Reference to the maven project to be scanned, never {@code null}
   */
  protected void scanModules(final ScanSession scanSession, final MavenProject mvnProject) throws Exception {
    final ModuleScanRequest request = new ModuleScanRequest(scanSession);
    request.setBasedir(mvnProject.getBasedir());
    request.setModule(getModuleId(mvnProject), ID_KIND, null);
    // Only monitored consumed artifacts are added; produced ones include those handed over from a
    // parent process.
    for (Artifact artifact : getConsumedArtifacts(mvnProject, true)) {
      request.addConsumedFile(artifact.getFile(), getId(artifact));
    }
    final List<Artifact> producedArtifacts = getProducedArtifacts(mvnProject);
    for (Artifact artifact : producedArtifacts) {
      request.addProducedFile(artifact.getFile(), getId(artifact));
    }
    DependencyNode root = buildDependencyGraph(mvnProject);
    // The root node stands for the project itself, so its children are the direct dependencies.
    addDependencies(request, root.getChildren(), true);
    factory.getFileScanner().scan(request);
  }

  protected abstract void processScanFile(final ClientScanResult scanResult) throws MojoExecutionException;

  protected Properties getScanConfigProps() throws Exception {
    // Later sources overwrite earlier ones: the additionalScopes entry is first, then project
    // properties, then system properties, then user properties, so "-Dclm.scan.x=…" on the command
    // line beats a pom property.
    final Properties configProps = getClmAdditionalScopesProperty();
    collectScanProperties(mvnProject.getProperties(), configProps);
    collectScanProperties(mvnSession.getSystemProperties(), configProps);
    collectScanProperties(mvnSession.getUserProperties(), configProps);

    final ScanPropertiesLoader loader = factory.getScanPropertiesLoader();
    loader.loadDefaults(configProps, "configuration.properties");
    loader.resolveAliases(configProps);

    return configProps;
  }

  private void collectScanProperties(final Properties fromProperties, final Properties configProps) {
    for (final String key : fromProperties.stringPropertyNames()) {
      if (key.startsWith(SCAN_PROP_PREFIX)) {
        final String strippedKey = key.substring(SCAN_PROP_PREFIX.length());
        configProps.setProperty(strippedKey, fromProperties.getProperty(key));
      }
    }
  }

  /**
   * Depth-first: children are recorded before their parent, and each call returns the ids of its
   * own level for the parent's child list. For A→B→C, C is added as indirect with no children, B
   * as indirect with [C], then A as direct with [B].
   */
  private List<String> addDependencies(final ModuleScanRequest request, final List<DependencyNode> nodes,
                                       final boolean direct) {
    final List<String> ids = new ArrayList<>();
    for (DependencyNode node : nodes) {
      final String id = getId(node.getArtifact());
      ids.add(id);

      final List<String> childIds = addDependencies(request, node.getChildren(), false);

      request.addDependency(id, direct, childIds);
    }
    return ids;
  }

  /**
   * True only when no produced artifact qualifies and the main artifact is not a pom and has no
   * file on disk yet, meaning packaging has not run.
   */
  protected boolean requireProducedArtifacts(final MavenProject mvnProject) {
    List<Artifact> producedArtifacts = super.getProducedArtifacts(mvnProject);
    if (producedArtifacts.isEmpty()) {
      Artifact mainArtifact = mvnProject.getArtifact();
      return !"pom".equals(mainArtifact.getType())
          && (mainArtifact.getFile() == null || !mainArtifact.getFile().isFile());
    }
    return false;
  }

  private ScanMetadata createMetadata() {
    final ScanMetadata scanMetadata = new ScanMetadata();
    // The commit hash is searched for first through the environment-variable default, then in the
    // Git repository; when neither yields one, the metadata is written without it.
    final Optional<String> optional = new CommitHashFinderBuilder().withEnvironmentVariableDefault().withGitRepo()
        .build().tryGetCommitHash();
    if (optional.isPresent()) {
      scanMetadata.setCommitHash(optional.get());
    }
    else {
      getLog().debug("Commit hash could not be found.");
    }
    return scanMetadata;
  }
}
