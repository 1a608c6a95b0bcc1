/*
 * Writes a minimal POM into a temporary folder and runs SeparateJvmExecutor on it. A POM with an
 * artifactId passes validation. A POM without one makes executeInSeparateJvm throw
 * MojoExecutionException, and the message carries the build's model error. The pom helper writes
 * the file and the executor helper wraps it in a session.
 */
package com.telralix.insight.maven;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.MavenExecutionRequest;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SeparateJvmExecutorTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void validPomPasses() throws Exception {
    executor(pom("<artifactId>a</artifactId>")).executeInSeparateJvm("validate", "validate");
  }

  @Test
  public void rejectedPomFailsWithChildError() throws Exception {
    try {
      executor(pom("")).executeInSeparateJvm("validate", "validate");
      // Reached only when no exception was thrown, which is the wrong outcome here.
      fail("expected MojoExecutionException");
    }
    catch (MojoExecutionException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("'artifactId' is missing"));
    }
  }

  /**
   * The parameter holds the whole artifactId element as XML and goes between groupId and version.
   * Passing "" leaves the element out entirely. The name must match the one set on the
   * MavenProject in executor.
   */
  private File pom(final String artifactId) throws IOException {
    File pom = temp.newFile("pom.xml");
    Files.write(pom.toPath(), ("<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId>" + artifactId
        + "<version>1</version><name>Test Project</name></project>").getBytes(StandardCharsets.UTF_8));
    return pom;
  }

  /**
   * The four-argument MavenSession constructor is deprecated, hence the suppression.
   */
  @SuppressWarnings("deprecation")
  private SeparateJvmExecutor executor(final File pom) {
    // The request gets a settings path under the user's home, no goals and empty user properties,
    // so no outside values reach the build.
    MavenExecutionRequest request = new DefaultMavenExecutionRequest().setPom(pom)
        .setUserSettingsFile(new File(System.getProperty("user.home"), ".m2/settings.xml"))
        .setGoals(Collections.<String>emptyList()).setUserProperties(new Properties());
    MavenProject project = new MavenProject();
    project.setName("Test Project");
    // The constructor also makes the project the current one, and fails on a null project.
    MavenSession session = new MavenSession(null, request, null, project);
    return new SeparateJvmExecutor(session, new SystemStreamLog(), Collections.emptyList());
  }
}
