/*
 * Runs the Generate goal on a Maven project whose pom file and build output directories all sit in
 * one temporary folder, then reads the diagram written under that folder. One test checks the
 * diagram text for a list that includes the goal's own classes. The other checks that a missing
 * properties file makes the goal fail.
 */
package com.garmeza.docugen.plugin.docugen.goals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final ClassLoader original = Thread.currentThread().getContextClassLoader();

  @After
  public void restore() {
    // Keeps one test's context class loader and project.basedir from reaching the next test.
    Thread.currentThread().setContextClassLoader(original);
    System.clearProperty("project.basedir");
  }

  /** Runs the goal on a project whose build output is the temporary folder. */
  private void execute() throws Exception {
    String classes = folder.getRoot().getPath();
    Generate goal = new Generate();
    goal.mavenProject = new MavenProject();
    goal.mavenProject.setFile(new File(classes, "pom.xml"));
    goal.mavenProject.getBuild().setOutputDirectory(classes);
    goal.mavenProject.getBuild().setTestOutputDirectory(classes);
    goal.execute();
  }

  @Test
  public void writesClassesFieldsAndArrows() throws Exception {
    // The spaces around the first comma exercise the trim. AbstractGoal and Generate share a list
    // so the inheritance arrow can be drawn, and Log with SystemStreamLog gives an interface
    // arrow.
    String properties =
        "goals = com.garmeza.docugen.plugin.docugen.goals.AbstractGoal ,"
            + "com.garmeza.docugen.plugin.docugen.goals.Generate,"
            + "org.apache.maven.project.MavenProject,"
            + "org.apache.maven.plugin.logging.Log,org.apache.maven.plugin.logging.SystemStreamLog";
    File resources = folder.newFolder("src", "main", "resources");
    Files.write(new File(resources, "docugen.properties").toPath(), properties.getBytes());
    execute();
    File diagram = new File(folder.getRoot(), "target/docugen/goals.puml");
    String uml = new String(Files.readAllBytes(diagram.toPath()));
    assertTrue(uml, uml.contains("AbstractGoal <|-- Generate\n"));
    assertTrue(uml, uml.contains("Log <|-- SystemStreamLog\n"));
    assertTrue(uml, uml.contains("  mavenProject : MavenProject\n"));
    assertTrue(uml, uml.contains("AbstractGoal --> MavenProject : mavenProject\n"));
    // Only instance fields are listed, so this name must not appear.
    assertFalse(uml, uml.contains("EMPTY_PROJECT_GROUP_ID"));
  }

  @Test(expected = MojoFailureException.class)
  public void failsWithoutProperties() throws Exception {
    // No docugen.properties is written here, so the goal must end in MojoFailureException.
    execute();
  }
}
