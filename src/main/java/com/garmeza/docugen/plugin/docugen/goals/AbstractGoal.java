/*
 * Base for the plugin's Maven goals: execute first builds a class loader over the project's
 * compile, runtime, test and system classpath entries plus its resources directory, makes it the
 * current thread's context class loader, and only then calls the subclass's doExecute. IO and
 * dependency resolution failures become MojoFailureException; anything else is logged and
 * rethrown.
 */
package com.garmeza.docugen.plugin.docugen.goals;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractGoal extends AbstractMojo {

  @Parameter(defaultValue = "${project}", readonly = true, required = true)
  MavenProject mavenProject;

  protected Log log = getLog();

  @Override
  public void execute() throws MojoFailureException, MojoExecutionException {
    try {
      setProjectClassLoader();
      doExecute();
    } catch (DependencyResolutionRequiredException | IOException e) {
      throw wrapException(e);
    } catch (Exception e) {
      log.error("Unhandled exception: ", e);
      throw e;
    }
  }

  private void setProjectClassLoader()
      throws DependencyResolutionRequiredException, MalformedURLException {
    // A set drops paths shared by several scopes, but its iteration order is unspecified, so the
    // search order among entries is not the Maven classpath order.
    Set<String> classpathElements = new HashSet<>();
    classpathElements.addAll(mavenProject.getCompileClasspathElements());
    classpathElements.addAll(mavenProject.getRuntimeClasspathElements());
    classpathElements.addAll(mavenProject.getTestClasspathElements());
    classpathElements.addAll(mavenProject.getSystemClasspathElements());
    // Maven sets no such system property; Diagrams reads it too, so set it per project.
    System.setProperty("project.basedir", mavenProject.getBasedir() + "/");
    // Make the project's resources directory visible on the classpath as well
    classpathElements.add(
        System.getProperty("project.basedir", "./")
            + System.getProperty("d11.resources.path", "src/main/resources/"));
    ArrayList<URL> classpathUrls = new ArrayList<>();
    for (String path : classpathElements) {
      classpathUrls.add(Paths.get(path).toUri().toURL());
    }
    // The previous context loader is the parent, so under parent-first delegation classes it
    // already has win over project entries.
    ClassLoader contextClassLoader =
        URLClassLoader.newInstance(
            classpathUrls.toArray(new URL[0]), Thread.currentThread().getContextClassLoader());
    Thread.currentThread().setContextClassLoader(contextClassLoader);
  }

  /**
   * Runs with the project class loader already installed on the current thread.
   */
  protected abstract void doExecute() throws IOException, MojoFailureException;

  protected MojoFailureException wrapException(Exception e) {
    return new MojoFailureException(e.getMessage(), e);
  }
}
