/*
 * Stand-in for the maker's policy DTO, which no registry serves: plain data for CliFormatter.
 */
package com.telralix.clm.dto.model.policy;

import java.util.List;

public class PolicyFact
{
  private final String policyName;

  private final List<ComponentFact> componentFacts;

  public PolicyFact(final String policyName, final List<ComponentFact> componentFacts) {
    this.policyName = policyName;
    this.componentFacts = componentFacts;
  }

  public String getPolicyName() {
    return policyName;
  }

  public List<ComponentFact> getComponentFacts() {
    return componentFacts;
  }
}
