/*
 * Provides the "attach" goal, bound to verify by default and resolving test-scope dependencies: it
 * scans only the current project and attaches the finished scan file to that project with type
 * "xml.gz" and classifier "sonatype-clm-scan". Before scanning it warns when the project's
 * artifacts have not been packaged yet, but it still runs.
 */
package com.telralix.insight.maven;

import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.ClientScanResult;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProjectHelper;

@Mojo(
    name = "attach",
    requiresDependencyResolution = ResolutionScope.TEST,
    defaultPhase = LifecyclePhase.VERIFY,
    threadSafe = true
)
public class AttachMojo
    extends AbstractClmScanMojo
{
  @Component
  private MavenProjectHelper projectHelper;

  @Override
  protected void processScanFile(final ClientScanResult scanResult) {
    // Registered as an extra project artifact, so later phases that handle attached artifacts
    // include the scan file.
    projectHelper.attachArtifact(mvnProject, "xml.gz", "sonatype-clm-scan", scanResult.getScanFile());
  }

  @Override
  protected boolean validatePreconditions() throws MojoExecutionException {
    if (!super.validatePreconditions()) {
      return false;
    }
    // Only warnings are logged here; the scan still runs without the produced artifacts.
    if(requireProducedArtifacts(mvnProject)) {
      getLog().warn("It seems the build has not reached the 'package' lifecycle phase yet.");
      getLog().warn("As a result, this scan could not consider produced artifacts and might be incomplete.");
      getLog().warn("To ensure all output artifacts are scanned, please bind this goal to the 'verify' phase.");
    }
    return true;
  }

  @Override
  protected void scanModules(final ScanSession scanSession) throws Exception {
    // Scans just this project; other reactor modules are not included.
    scanModules(scanSession, mvnProject);
  }

}
