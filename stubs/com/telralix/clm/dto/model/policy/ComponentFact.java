/*
 * Stand-in for the maker's policy DTO, which no registry serves: plain data for CliFormatter.
 */
package com.telralix.clm.dto.model.policy;

import java.util.List;

public class ComponentFact
{
  private final String displayName;

  private final String hash;

  private final List<ConstraintFact> constraintFacts;

  public ComponentFact(final String displayName, final String hash, final List<ConstraintFact> constraintFacts) {
    this.displayName = displayName;
    this.hash = hash;
    this.constraintFacts = constraintFacts;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getHash() {
    return hash;
  }

  public List<ConstraintFact> getConstraintFacts() {
    return constraintFacts;
  }
}
