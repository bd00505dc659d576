/*
 * Reads docugen.properties, where each key names a diagram and its value is a comma-separated list
 * of class names, and writes one target/docugen/<key>.puml file per key under project.basedir.
 * Each listed class becomes a PlantUML box holding its instance fields. Inheritance and field
 * arrows are drawn only between classes in the same list. The arrows are collected in their own
 * buffer and appended after all the boxes.
 */
package com.garmeza.docugen.core.main;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lombok.experimental.UtilityClass;

/**
 * Writes one PlantUML class diagram per entry of docugen.properties. Everything is looked up
 * through the thread context class loader, which the goal has pointed at the built project.
 */
@UtilityClass
public class Diagrams {

  public static void generateDiagrams() throws IOException, ClassNotFoundException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Properties diagrams = new Properties();
    try (InputStream in = loader.getResourceAsStream("docugen.properties")) {
      if (in == null) {
        throw new IOException("docugen.properties not found on the project classpath");
      }
      diagrams.load(in);
    }
    // Falls back to the current directory when project.basedir is unset; createDirectories does
    // nothing if the folder already exists.
    Path folder = Paths.get(System.getProperty("project.basedir", "./"), "target", "docugen");
    Files.createDirectories(folder);
    for (String name : diagrams.stringPropertyNames()) {
      List<Class<?>> classes = new ArrayList<>();
      // Entries are split on commas and trimmed, so "a.B , c.D" gives two names. An unknown name
      // throws ClassNotFoundException and stops the run, and diagrams already written stay on
      // disk.
      for (String className : diagrams.getProperty(name).split(",")) {
        // Not initialized: drawing a class must not run the project's static code.
        classes.add(Class.forName(className.trim(), false, loader));
      }
      StringBuilder uml = new StringBuilder("@startuml\n");
      StringBuilder arrows = new StringBuilder();
      for (Class<?> type : classes) {
        String child = type.getSimpleName();
        uml.append("class " + child + " {\n");
        List<Class<?>> parents = new ArrayList<>(Arrays.asList(type.getInterfaces()));
        // getSuperclass returns null for interfaces and Object; contains(null) is then false, so
        // no arrow is drawn.
        parents.add(type.getSuperclass());
        for (Class<?> parent : parents) {
          if (classes.contains(parent)) {
            arrows.append(parent.getSimpleName() + " <|-- " + child + "\n");
          }
        }
        for (Field field : type.getDeclaredFields()) {
          Class<?> target = field.getType();
          // Static fields appear neither in the box nor as arrows.
          if (!Modifier.isStatic(field.getModifiers())) {
            uml.append("  " + field.getName() + " : " + target.getSimpleName() + "\n");
            if (classes.contains(target)) {
              arrows.append(
                  child + " --> " + target.getSimpleName() + " : " + field.getName() + "\n");
            }
          }
        }
        uml.append("}\n");
      }
      uml.append(arrows).append("@enduml\n");
      Files.write(folder.resolve(name + ".puml"), uml.toString().getBytes(StandardCharsets.UTF_8));
    }
  }
}
