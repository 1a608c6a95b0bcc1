/*
 * Stand-in for the maker's policy DTO, which no registry serves: plain data for CliFormatter.
 */
package com.telralix.clm.dto.model.policy;

import java.util.List;

public class ConstraintFact
{
  private final String constraintName;

  private final List<ConditionFact> conditionFacts;

  public ConstraintFact(final String constraintName, final List<ConditionFact> conditionFacts) {
    this.constraintName = constraintName;
    this.conditionFacts = conditionFacts;
  }

  public String getConstraintName() {
    return constraintName;
  }

  public List<ConditionFact> getConditionFacts() {
    return conditionFacts;
  }
}
