package com.telralix.insight.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.InvokerLogger;
import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * Reruns the current Maven build as a child process, passing user properties, active profiles,
 * settings and POM along.
 */
public class SeparateJvmExecutor
{

  private final MavenSession mvnSession;

  private final Log log;
  private final List<Artifact> producedArtifacts;

  public SeparateJvmExecutor(final MavenSession mvnSession, final Log log, final List<Artifact> producedArtifacts) {
    this.mvnSession = mvnSession;
    this.log = log;
    this.producedArtifacts = producedArtifacts;
  }

  /**
   * Executes the same project again in a separate JVM as a child process with the given goal. If a goal ending with
   * the expected goal is already on the command line, that goal is used instead.
   *
   * @throws MojoExecutionException in case of error.
   */
  void executeInSeparateJvm(final String expectedGoal, final String qualifiedGoal) throws MojoExecutionException {
    InvokerLogger bridge = new InvokerLoggerBridge(log);
    Invoker invoker = new DefaultInvoker().setLogger(bridge);

    final String currentProjectName = mvnSession.getCurrentProject().getName();

    EmbeddedMojoOutputHandler outputHandler = new EmbeddedMojoOutputHandler(log, expectedGoal, currentProjectName, false);
    Properties properties = new Properties();
    properties.putAll(mvnSession.getUserProperties());
    // Marks the child run and hands it each produced artifact's absolute path, keyed by artifact
    // id. Every produced artifact must already have a file.
    properties.setProperty("clm._childProcess", "true");
    for (Artifact producedArtifact : producedArtifacts) {
      properties.setProperty("clm._producedArtifact:" + AbstractClmMojo.getId(producedArtifact),
          producedArtifact.getFile().getAbsolutePath());
    }
    log.debug("executeInSeparateJvm -> properties: " + properties);
    InvocationRequest req = new DefaultInvocationRequest().setBatchMode(true).setDebug(bridge.isDebugEnabled())
        .setOutputHandler(outputHandler).setErrorHandler(outputHandler).setProfiles(
            mvnSession.getRequest().getActiveProfiles())
        .setGoals(setTargetGoals(mvnSession.getGoals(), expectedGoal, qualifiedGoal)).setProperties(properties);

    File userSettingsFile = mvnSession.getRequest().getUserSettingsFile();
    // The settings file and POM are passed only when they exist on disk. Otherwise the invoker
    // uses its own defaults.
    if (userSettingsFile.exists()) {
      req.setUserSettingsFile(userSettingsFile);
    }
    File pomFile = mvnSession.getRequest().getPom();
    if (pomFile.exists()) {
      req.setPomFile(pomFile);
    }
    // Passed to the child as MAVEN_OPTS so reflective access into java.util is allowed on
    // module-enforcing JDKs.
    req.setMavenOpts("--add-opens java.base/java.util=ALL-UNNAMED");
    try {
      InvocationResult invocationResult = invoker.execute(req);
      if (invocationResult.getExecutionException() != null) {
        throw new MavenInvocationException("Error executing Maven.", invocationResult.getExecutionException());
      }
      // A non-zero exit fails the goal with the child's last error message, or else with the exit
      // code.
      if (invocationResult.getExitCode() != 0) {
        if (StringUtils.isNotBlank(outputHandler.getLastErrorMessage())) {
          throw new MojoExecutionException(outputHandler.getLastErrorMessage());
        }
        else {
          throw new MojoExecutionException("Maven child process exit code: " + invocationResult.getExitCode());
        }
      }
    }
    catch (MavenInvocationException e) {
      throw new MojoExecutionException("Failed to invoke Maven build.", e);
    }
  }

  /**
   * Picks the goal to be used on the separate CLM child process: the first original goal ending with the expected
   * goal, or otherwise the qualified goal.
   *
   * @param originalGoals the list of original goals.
   * @param expectedGoal the expected goal to filter.
   * @param qualifiedGoal the qualified goal.
   *
   * @return the list holding the single chosen goal.
   */
  private List<String> setTargetGoals(
      final List<String> originalGoals, final String expectedGoal, final String qualifiedGoal)
  {
    List<String> goals = new ArrayList<String>();
    for (String originalGoal : originalGoals) {
      // Matches a prefixed goal, so "clm:index" matches "index", but a bare "index" does not. Only
      // the first match is kept, and all other original goals are dropped.
      if (originalGoal.endsWith(":" + expectedGoal)) {
        goals.add(originalGoal);
        return goals;
      }
    }

    goals.add(qualifiedGoal);
    return goals;
  }

}
