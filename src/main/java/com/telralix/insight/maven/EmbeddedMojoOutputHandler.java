package com.telralix.insight.maven;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.invoker.InvocationOutputHandler;

/**
 * Relays the child Maven's output to the Maven log at the level named by each line's prefix, and
 * keeps the child's last error message. Unless all output is shown, only the lines of the
 * expected goal's execution in the current project are relayed.
 */
public class EmbeddedMojoOutputHandler
    implements InvocationOutputHandler
{
  private static final Pattern LEVEL_PREFIX = Pattern.compile("\\[(DEBUG|INFO|WARNING|ERROR)\\] ?(.*)");

  /**
   * Maven's closing lines after the failure reason: blank lines, help hints and, in a multi-module
   * build, the resume hint.
   */
  private static final Pattern HELP_LINE = Pattern.compile(
      "|To see the full stack trace.*|Re-run Maven.*|For more information.*|\\[Help 1\\].*"
          + "|After correcting the problems.*|mvn <args> -rf .*");

  private final Log log;

  private final String expectedGoal;

  private final String currentProjectName;

  private final boolean showAllOutput;

  private boolean afterSeparator;

  private boolean inCurrentProject;

  private boolean inExpectedGoal;

  private String lastErrorMessage;

  public EmbeddedMojoOutputHandler(final Log log, final String expectedGoal, final String currentProjectName,
                                   final boolean showAllOutput)
  {
    this.log = log;
    this.expectedGoal = expectedGoal;
    this.currentProjectName = currentProjectName;
    this.showAllOutput = showAllOutput;
  }

  /**
   * Called by both the output and the error stream pumper, hence synchronized.
   */
  @Override
  public synchronized void consumeLine(final String line) {
    Matcher matcher = LEVEL_PREFIX.matcher(line);
    boolean prefixed = matcher.matches();
    String level = prefixed ? matcher.group(1) : "INFO";
    String text = prefixed ? matcher.group(2) : line;

    // A project starts with a "Building <name> <version>" line right after the "-----< g:a >-----"
    // separator. Mojo headers ("--- ") and the jar plugin's "Building jar:" lines do not count.
    if (afterSeparator && text.startsWith("Building ")) {
      inCurrentProject = text.startsWith("Building " + currentProjectName + " ");
    }
    afterSeparator = text.startsWith("----");
    // Every line starting with "---" ends the relayed section, unless it is the header of the
    // expected goal's execution in the current project, which starts one.
    if (text.startsWith("---")) {
      inExpectedGoal = inCurrentProject && text.startsWith("--- ") && text.contains(":" + expectedGoal + " (");
    }

    if ("ERROR".equals(level)) {
      String message = text.trim();
      if (!HELP_LINE.matcher(message).matches()) {
        lastErrorMessage = message.replaceFirst(" -> \\[Help 1\\]$", "");
      }
    }

    if (showAllOutput || inExpectedGoal) {
      if ("DEBUG".equals(level)) {
        log.debug(text);
      }
      else if ("WARNING".equals(level)) {
        log.warn(text);
      }
      else if ("ERROR".equals(level)) {
        log.error(text);
      }
      else {
        log.info(text);
      }
    }
  }

  /**
   * Returns the child's last error message without Maven's closing help lines, or null when it
   * printed none.
   */
  public synchronized String getLastErrorMessage() {
    return lastErrorMessage;
  }
}
