/*
 * Maven goal "generate", which requests test-scope dependency resolution and runs
 * Diagrams.generateDiagrams under the class loader prepared by the base class.
 */
package com.garmeza.docugen.plugin.docugen.goals;

import com.garmeza.docugen.core.main.Diagrams;

import lombok.SneakyThrows;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(name = "generate", requiresDependencyResolution = ResolutionScope.TEST)
public class Generate extends AbstractGoal {

  @Override
  @SneakyThrows
  public void doExecute() {
    Diagrams.generateDiagrams();
  }
}
