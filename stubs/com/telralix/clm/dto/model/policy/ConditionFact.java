/*
 * Stand-in for the maker's policy DTO, which no registry serves: plain data for CliFormatter.
 */
package com.telralix.clm.dto.model.policy;

public class ConditionFact
{
  private final String summary;

  private final String reason;

  public ConditionFact(final String summary, final String reason) {
    this.summary = summary;
    this.reason = reason;
  }

  public String getSummary() {
    return summary;
  }

  public String getReason() {
    return reason;
  }
}
