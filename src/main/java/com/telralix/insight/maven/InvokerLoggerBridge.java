package com.telralix.insight.maven;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.invoker.InvokerLogger;

/**
 * Forwards the invoker's log messages to the Maven log at the same level. Fatal errors are logged
 * as errors.
 */
public class InvokerLoggerBridge
    implements InvokerLogger
{
  private final Log log;

  public InvokerLoggerBridge(final Log log) {
    this.log = log;
  }

  @Override
  public void debug(final String message) {
    log.debug(message);
  }

  @Override
  public void debug(final String message, final Throwable throwable) {
    log.debug(message, throwable);
  }

  @Override
  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  @Override
  public void info(final String message) {
    log.info(message);
  }

  @Override
  public void info(final String message, final Throwable throwable) {
    log.info(message, throwable);
  }

  @Override
  public boolean isInfoEnabled() {
    return log.isInfoEnabled();
  }

  @Override
  public void warn(final String message) {
    log.warn(message);
  }

  @Override
  public void warn(final String message, final Throwable throwable) {
    log.warn(message, throwable);
  }

  @Override
  public boolean isWarnEnabled() {
    return log.isWarnEnabled();
  }

  @Override
  public void error(final String message) {
    log.error(message);
  }

  @Override
  public void error(final String message, final Throwable throwable) {
    log.error(message, throwable);
  }

  @Override
  public boolean isErrorEnabled() {
    return log.isErrorEnabled();
  }

  @Override
  public void fatalError(final String message) {
    log.error(message);
  }

  @Override
  public void fatalError(final String message, final Throwable throwable) {
    log.error(message, throwable);
  }

  @Override
  public boolean isFatalErrorEnabled() {
    return log.isErrorEnabled();
  }

  /**
   * Does nothing, the Maven log has no threshold to set.
   */
  @Override
  public void setThreshold(final int threshold) {
  }

  /**
   * Returns the lowest level the Maven log has enabled, or ERROR when none below it is.
   */
  @Override
  public int getThreshold() {
    return log.isDebugEnabled() ? DEBUG : log.isInfoEnabled() ? INFO : log.isWarnEnabled() ? WARN : ERROR;
  }
}
