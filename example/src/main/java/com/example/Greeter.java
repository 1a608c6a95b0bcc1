/*
 * Greets a name after capitalizing each of its words.
 */
package com.example;

import org.apache.commons.text.WordUtils;

public class Greeter {
  public static String greet(final String name) {
    return "Hello, " + WordUtils.capitalize(name) + "!";
  }
}
