/*
 * Base Maven goal that stops early when the clm.skip option is set or when an eclipse-packaged
 * build runs with Tycho visible to the plugin's class loader; otherwise it parses the
 * additional-scope option, creates a Factory and hands control to the subclass's exec. Its helpers
 * decide which produced and consumed artifacts count, build a dependency graph pruned to those
 * artifacts, and form colon-separated ids for artifacts and modules. The parsed scope set is
 * shared state: validatePreconditions fills it, and isConsumedArtifactMonitored and
 * getClmAdditionalScopesProperty read it. A child-process flag in the session's user properties
 * makes produced artifacts handed over by a parent process be added too.
 */
package com.telralix.insight.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.dependency.graph.DependencyGraphBuilder;
import org.apache.maven.shared.dependency.graph.DependencyNode;
import org.codehaus.plexus.util.StringUtils;

public abstract class AbstractClmMojo
    extends AbstractMojo
{
  /**
   * Key under which the plugin context map holds the PluginDescriptor; getPluginVersion and
   * getQualifiedGoal both read it.
   */
  protected static final String PLUGIN_DESCRIPTOR_KEY = "pluginDescriptor";

  protected static final String UNKNOWN = "unknown";

  private static final String ADDITIONAL_SCOPES_PROP = "additionalScopes";

  /**
   * Passed as the module kind in each ModuleScanRequest that the scan subclass builds.
   */
  protected static final String ID_KIND = "maven";

  /**
   * Enumeration of additional dependency scopes that the plugin should look at, which internally the scanner by default
   * does ignore.
   */
  public static enum AdditionalScope
  {
    /**
     * The value of clm.additionalScopes is matched against these names without regard to case, and
     * the lower-cased names are compared with Maven scope strings.
     */
    PROVIDED, SYSTEM, TEST
  }

  @Parameter(property = "clm.skip", defaultValue = "false")
  private boolean skip;

  @Parameter(property = "clm.noFork", defaultValue = "false")
  protected boolean noFork;

  /**
   * Raw comma-separated text; it is parsed into additionalScopesSet only when
   * validatePreconditions runs.
   */
  @Parameter(property = "clm.additionalScopes")
  private String additionalScopes;

  /**
   * While empty, isConsumedArtifactMonitored leaves out test, provided and system dependencies.
   */
  private final EnumSet<AdditionalScope> additionalScopesSet = EnumSet.noneOf(AdditionalScope.class);

  @Parameter(defaultValue = "${plugin.version}", readonly = true)
  protected String pluginVersion;

  @Parameter(defaultValue = "${project}", readonly = true)
  protected MavenProject mvnProject;

  @Parameter(defaultValue = "${session}", readonly = true)
  protected MavenSession mvnSession;

  @Component(hint = "default")
  private DependencyGraphBuilder depGraphBuilder;

  @Component
  private ArtifactHandlerManager artifactHandlerManager;

  /**
   * Assigned in execute just before exec, so it is null until then and subclasses may use it only
   * from exec onward.
   */
  protected Factory factory;

  abstract protected void exec()
      throws MojoExecutionException;

  @Override
  public void execute()
      throws MojoExecutionException
  {
    // Preconditions come first, so a skipped run never creates the factory or calls exec.
    if (!validatePreconditions()) {
      return;
    }
    factory = new Factory(getLog());
    exec();
  }

  protected Properties getClmAdditionalScopesProperty() {
    final Properties result = new Properties();
    // The key is always set, so the result carries it even when no extra scopes were configured.
    result.setProperty(ADDITIONAL_SCOPES_PROP, "");

    if(!additionalScopesSet.isEmpty()){
      StringBuilder scopes = new StringBuilder();
      String delimiter = "";
      for (AdditionalScope scope : additionalScopesSet) {
        // EnumSet iterates in declaration order, so a configured "test, provided" becomes
        // "provided,test".
        scopes.append(delimiter).append(scope.toString().toLowerCase(Locale.ENGLISH));
        delimiter = ",";
      }
      result.setProperty(ADDITIONAL_SCOPES_PROP, scopes.toString());
    }

    return result;
  }

  protected boolean validatePreconditions()
      throws MojoExecutionException
  {
    // The skip flag is checked before the Tycho probe, so a skipped build never loads any classes.
    if (skip) {
      getLog().info("Skipped execution as per configuration");
      return false;
    } else if (isTychoProject()) {
      getLog().warn("Skipped execution, Tycho-based projects are currently not supported");
      return false;
    }
    // Parsing happens only after both skip checks, so a malformed value cannot fail a build that
    // would have skipped anyway.
    parseAdditionalScopeString();
    return true;
  }

  /**
   * Parses the provided <code>additionalScopes</code> string to a set of {@link AdditionalScope}'s. This method is
   * intended to catch malformed strings and => throw.
   */
  private void parseAdditionalScopeString() throws MojoExecutionException {
    if (StringUtils.isNotBlank(additionalScopes)) {
      // Each item is trimmed and upper-cased, so " Test , provided" yields TEST and PROVIDED; a
      // repeated item just collapses in the set.
      for (String scope : additionalScopes.split(",")) {
        try {
          additionalScopesSet.add(AdditionalScope.valueOf(scope.trim().toUpperCase(Locale.ENGLISH)));
        }
        catch (final Exception e) {
          // Any item outside the enum, including an empty item between two commas, ends the run
          // with a message that lists "[provided, system, test]".
          throw new MojoExecutionException("Unable to parse additional scope [" + scope + "], valid additional scopes" +
              " are " + Arrays.toString(AdditionalScope.values()).toLowerCase(Locale.ENGLISH));
        }
      }
    }
  }

  private boolean isTychoProject() {
    String packaging = mvnProject.getPackaging();
    // Only packaging that starts with "eclipse-" is treated as a possible Tycho build; every other
    // packaging returns false without loading classes.
    if (!packaging.startsWith("eclipse-")) {
      return false;
    }
    String[] tychoClasses = {
      "org.eclipse.tycho.core.maven.TychoMavenLifecycleParticipant",
      "org.codehaus.tycho.maven.TychoMavenLifecycleParticipant"
    };
    // Detection depends on whether either lifecycle participant class is visible to the plugin's
    // class loader; the first one found ends the search with true.
    ClassLoader cl = getClass().getClassLoader();
    for (String tychoClass : tychoClasses) {
      try {
        cl.loadClass(tychoClass);
        getLog().debug("Detected Tycho: " + tychoClass);
        return true;
      }
      catch (ClassNotFoundException e) {
      }
    }
    return false;
  }

  /**
   * Returns the main artifact and the attached artifacts that pass isProducedArtifactMonitored, in
   * that order, followed by the parent's artifacts when running as a child process.
   */
  protected List<Artifact> getProducedArtifacts(final MavenProject mvnProject) {
    List<Artifact> artifacts = new ArrayList<>();

    Artifact mainArtifact = mvnProject.getArtifact();
    if (isProducedArtifactMonitored(mainArtifact)) {
      artifacts.add(mainArtifact);
    }

    for (Artifact artifact : mvnProject.getAttachedArtifacts()) {
      if (isProducedArtifactMonitored(artifact)) {
        artifacts.add(artifact);
      }
    }

    if (isRunningInChildProcess()) {
      addParentProcessInfo(artifacts);
    }
    return artifacts;
  }

  /**
   * Reads user properties named "clm._producedArtifact:<id>" whose value is a file path and turns
   * each into an Artifact; keys that are not strings are ignored.
   */
  private void addParentProcessInfo(List<Artifact> artifacts) {
    Properties userProperties = mvnSession.getUserProperties();
    for (Object key : userProperties.keySet()) {
      if (key instanceof String) {
        String name = (String) key;
        if (name.startsWith("clm._producedArtifact:")) {
          String id = name.substring("clm._producedArtifact:".length());

          File file = new File(userProperties.getProperty(name));

          artifacts.add(createArtifact(id, file));
        }
      }
    }
  }

  private Artifact createArtifact(String id, File file) {
    // The id has the layout produced by getId: group:artifact:extension[:classifier]:version.
    // "g:a:jar:tests:1.0" has five parts, so the classifier is parts[3] and the version parts[4];
    // "g:a:jar:1.0" has no classifier and takes its version from parts[3]. The extension is also
    // used as the type.
    String[] parts = id.split(":");
    DefaultArtifactHandler artifactHandler = new DefaultArtifactHandler();
    artifactHandler.setExtension(parts[2]);

    DefaultArtifact artifact;
    if (parts.length == 5) {
      artifact = new DefaultArtifact(parts[0],
          parts[1],
          parts[4],
          null,
          parts[2],
          parts[3],
          artifactHandler);
    } else {
      artifact = new DefaultArtifact(parts[0],
          parts[1],
          parts[3],
          null,
          parts[2],
          null,
          artifactHandler);
    }
    // The path comes straight from the property value; it is not checked here, and isPackaged is
    // not applied to these artifacts.
    artifact.setFile(file);
    return artifact;
  }

  /**
   * An artifact counts only if its file exists, its type is not pom, it is not a tests, sources or
   * javadoc classifier, and its extension does not end in ".asc", e.g. "jar.asc".
   */
  private boolean isProducedArtifactMonitored(Artifact artifact) {
    if (!isPackaged(artifact)) {
      return false;
    }

    String type = artifact.getType();
    String cls = artifact.getClassifier();
    String ext = artifact.getArtifactHandler().getExtension();

    if ("pom".equals(type)) {
      return false;
    }

    if ("tests".equals(cls) || "sources".equals(cls) || "javadoc".equals(cls)) {
      return false;
    }

    if (ext.endsWith(".asc")) {
      return false;
    }
    return true;
  }

  private boolean isPackaged(Artifact artifact) {
    if (artifact == null) {
      return false;
    }
    File file = artifact.getFile();
    // A missing file and a directory (such as an output folder before packaging) both count as not
    // packaged.
    return file != null && file.isFile();
  }

  /**
   * With monitoredOnly false, only the file check applies, so optional and test-scoped artifacts
   * are kept too.
   */
  protected List<Artifact> getConsumedArtifacts(final MavenProject mvnProject, final boolean monitoredOnly) {
    List<Artifact> artifacts = new ArrayList<>();
    for (Artifact artifact : mvnProject.getArtifacts()) {
      if (isPackaged(artifact) && (!monitoredOnly || isConsumedArtifactMonitored(artifact))) {
        artifacts.add(artifact);
      }
    }
    return artifacts;
  }

  protected boolean isConsumedArtifactMonitored(Artifact artifact) {
    // Optional dependencies are left out whatever their scope or the configured extra scopes.
    if (artifact.isOptional()) {
      return false;
    }

    final String scope = artifact.getScope();
    // A test, provided or system scope passes only when its enum value was configured; every other
    // scope always passes. Example: scope "provided" with only TEST configured gives false.
    return (( additionalScopesSet.contains(AdditionalScope.TEST) || !("test".equals(scope)) ) &&
        ( additionalScopesSet.contains(AdditionalScope.PROVIDED) || !("provided".equals(scope)) ) &&
        ( additionalScopesSet.contains(AdditionalScope.SYSTEM) || !("system".equals(scope)) ) );
  }

  protected DependencyNode buildDependencyGraph(MavenProject mvnProject)
      throws Exception
  {
    // Ids of both produced and consumed monitored artifacts go into one set, and the builder's
    // filter drops any graph artifact whose getId value is not in it, so ids must match getId
    // exactly.
    final Set<String> idsToInclude = new HashSet<>();
    getProducedArtifacts(mvnProject).forEach(
      producedArtifact -> idsToInclude.add(getId(producedArtifact)));
    getConsumedArtifacts(mvnProject, true).forEach(
      consumedArtifact -> idsToInclude.add(getId(consumedArtifact)));
    return depGraphBuilder.buildDependencyGraph(mvnProject, artifact -> idsToInclude.contains(getId(artifact)));
  }

  /**
   * Example: "org.x:lib:jar:tests:1.0"; it uses the handler's extension rather than the type, and
   * the base version, so a timestamped snapshot maps back to its -SNAPSHOT version.
   */
  static String getId(Artifact artifact) {
    StringBuilder buffer = new StringBuilder(128);
    buffer.append(artifact.getGroupId());
    buffer.append(':').append(artifact.getArtifactId());
    buffer.append(':').append(artifact.getArtifactHandler().getExtension());
    if (artifact.hasClassifier()) {
      buffer.append(':').append(artifact.getClassifier());
    }
    buffer.append(':').append(artifact.getBaseVersion());
    return buffer.toString();
  }

  protected String getModuleId(MavenProject mvnProject) {
    StringBuilder builder = new StringBuilder(128);
    // A null group id or version is written as "[inherited]" instead of "null".
    builder.append(mvnProject.getGroupId() == null ? "[inherited]" : mvnProject.getGroupId());
    builder.append(":").append(mvnProject.getArtifactId());
    builder.append(":");
    // The packaging is mapped through its artifact handler to a file extension; the raw packaging
    // is used only when no handler is returned.
    ArtifactHandler artifactHandler = artifactHandlerManager.getArtifactHandler(mvnProject.getPackaging());
    if (artifactHandler != null) {
      builder.append(artifactHandler.getExtension());
    } else {
      builder.append(mvnProject.getPackaging());
    }
    builder.append(":").append(mvnProject.getVersion() == null ? "[inherited]" : mvnProject.getVersion());
    return builder.toString();
  }

  protected String getPluginVersion()
  {
    Map<?, ?> pluginContext = getPluginContext();
    PluginDescriptor pluginDescriptor = (PluginDescriptor) pluginContext.get(PLUGIN_DESCRIPTOR_KEY);
    // Falls back to "unknown" when the descriptor is absent or carries no version.
    if (pluginDescriptor == null || pluginDescriptor.getVersion() == null) {
      return UNKNOWN;
    }
    return pluginDescriptor.getVersion();
  }

  String getQualifiedGoal(String goal) {
    Map<?, ?> pluginContext = getPluginContext();
    PluginDescriptor pluginDescriptor = (PluginDescriptor) pluginContext.get(PLUGIN_DESCRIPTOR_KEY);
    if (pluginDescriptor == null) {
      return goal;
    }
    else if (pluginDescriptor.getVersion() != null) {
      // Example: group g, artifact a, version 1.0 and goal scan give "g:a:1.0:scan"; without a
      // version it is "g:a:scan".
      return pluginDescriptor.getGroupId() + ":" + pluginDescriptor.getArtifactId() + ":"
          + pluginDescriptor.getVersion() + ":" + goal;
    }
    else {
      return pluginDescriptor.getGroupId() + ":" + pluginDescriptor.getArtifactId() + ":" + goal;
    }
  }

  protected boolean isRunningInMainProcess() {
    return !isRunningInChildProcess();
  }

  protected boolean isRunningInChildProcess() {
    // Only the user property clm._childProcess equal to "true", in any case, marks a child
    // process; absence or any other value means the main process.
    return "true".equalsIgnoreCase(mvnSession.getUserProperties().getProperty("clm._childProcess"));
  }
}
