/*
 * Builds a module description for the current Maven project and writes it to the module file. exec
 * fills a Module with the project's id, parent id, produced artifacts and consumed artifacts, and
 * remembers each consumed artifact's file by id. It then walks the resolved dependency graph,
 * using that map to give each dependency a path, and hands the module to the factory's module
 * writer. Any failure surfaces as one MojoExecutionException naming the target file.
 */
package com.telralix.insight.maven;

import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.dependency.graph.DependencyNode;

/**
 * Test-scope resolution makes Maven resolve test-scoped dependencies before exec runs.
 */
@Mojo(name = "index",
        requiresDependencyResolution = ResolutionScope.TEST,
        defaultPhase = LifecyclePhase.PACKAGE,
        threadSafe = true)
public class IndexMojo
    extends AbstractClmMojo
{

  @Parameter(defaultValue = "${project.build.directory}/sonatype-clm/module.xml", readonly = true)
  private File moduleFile;

  @Override
  public void exec() throws MojoExecutionException {

    try {

      // create basic model instance
      Module module = new Module();
      module.setId(getModuleId(this.mvnProject));
      module.setIdKind(ID_KIND);
      module.setPathname(this.mvnProject.getBasedir());
      module.setBuilderInfo("clm.tool", "maven");
      module.setBuilderInfo("clm.version", pluginVersion);

      // add relations to parent module
      MavenProject parent = this.mvnProject.getParent();
      if (parent != null) {
        module.setParentId(getModuleId(parent));
      }

      // add produced artifacts
      for (Artifact artifact : getProducedArtifacts(this.mvnProject)) {
        addProducedArtifact(module, artifact);
      }

      // add consumed artifacts (dependencies)
      Map<String, File> files = new HashMap<String, File>();
      for (Artifact artifact : getConsumedArtifacts(this.mvnProject, false)) {
        addConsumedArtifact(module, artifact);
        files.put(artifact.getId(), artifact.getFile());
      }

      // add module's dependency model
      DependencyNode node = buildDependencyGraph(this.mvnProject);
      // Only the root's children are marked direct; the recursion marks every deeper level as not
      // direct.
      addDependencies(module, true, node.getChildren(), files);

      factory.getModuleIoManager().writeModule(moduleFile, module);
      getLog().info("Saved module information to " + moduleFile);

    } catch (Exception e) {
      throw new MojoExecutionException("Could not save module information to " + moduleFile, e);
    }
  }

  private void addProducedArtifact(Module module, Artifact artifact) {
    module.addProducedArtifact(newArtifact(artifact));
  }

  private void addConsumedArtifact(Module module, Artifact artifact) {
    module.addConsumedArtifact(newArtifact(artifact).setMonitored(isConsumedArtifactMonitored(artifact)));
  }

  private com.telralix.insight.scan.module.model.Artifact newArtifact(Artifact artifact) {
    return new com.telralix.insight.scan.module.model.Artifact().setPathname(artifact.getFile()).setId(getId(artifact));
  }

  private void addDependencies(Module module, boolean direct, Collection<DependencyNode> nodes,
      Map<String, File> files) {
    // Flattens the tree depth first. For root→A→B, A is added as direct with B as its nested
    // child, then B is added as not direct with no children. A node reached through several
    // parents is added once per path.
    for (DependencyNode node : nodes) {
      Dependency dep = toDependency(node, direct, files);
      module.addDependency(dep);
      addDependencies(module, false, node.getChildren(), files);
      // NOTE: no break; here
    }
  }

  private Dependency toDependency(DependencyNode node, boolean direct, Map<String, File> files) {
    Dependency dep = new Dependency();
    dep.setId(getId(node.getArtifact()));
    dep.setDirect(direct);
    // Only the top call passes the map; nested children are built with null, so they get no path
    // and no grandchildren, which limits each entry to one level of nesting. A graph node missing
    // from the consumed set gets a null path.
    if (files != null) {
      dep.setPathname(files.get(node.getArtifact().getId()));
      for (DependencyNode child : node.getChildren()) {
        dep.addDependency(toDependency(child, false, null));
      }
    }
    return dep;
  }

}
