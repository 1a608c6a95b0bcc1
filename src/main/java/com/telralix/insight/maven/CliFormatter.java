package com.telralix.insight.maven;

import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyFact;

import java.util.List;

/**
 * Builds an indented multi-line message: components at two spaces, constraints at four, conditions
 * at six. An empty list adds nothing.
 */
final class CliFormatter {
  private CliFormatter() {}

  /**
   * Formats the provided policy fact as a message, e.g.,
   * <pre>Sonatype IQ reports policy '{policy}' failing for {@link #formatComponentFacts(List)}</pre>
   *
   * @param policyFact Reference to the policy fact that should be formatted, never {@code null}
   * @param action The state of the policy (fail, warning),never {@code null}
   * @return Formatted message as a String.
   */
  public static String formatPolicyFact(final PolicyFact policyFact, final String action) {
    final StringBuilder builder = new StringBuilder();

    builder.append("Sonatype IQ reports policy '")
            .append(policyFact.getPolicyName())
            .append("' ")
            .append(action.equals("fail") ? "failing" : "warning")
            .append(" for ")
            .append(formatComponentFacts(policyFact.getComponentFacts()));

    return builder.toString();
  }

  private static String formatComponentFacts(final List<ComponentFact> componentFacts) {
    final StringBuilder builder = new StringBuilder();
    for (ComponentFact componentFact : componentFacts) {
      final String displayName = componentFact.getDisplayName() == null ?
          "unknown" : componentFact.getDisplayName().toString();
      // A null display name prints as "unknown". " : " is collapsed, so "g : a : 1.0" becomes
      // "g:a:1.0".
      builder.append("\n  component '").append(displayName.replace(" : ", ":"))
          .append("' with hash '").append(componentFact.getHash())
          .append("' due to ")
          .append(formatConstraintFacts(componentFact.getConstraintFacts()));
    }
    return builder.toString();
  }

  private static String formatConstraintFacts(final List<ConstraintFact> constraintFacts) {
    final StringBuilder builder = new StringBuilder();
    for (ConstraintFact constraintFact : constraintFacts) {
      builder.append("\n    constraint '").append(constraintFact.getConstraintName()).append("': ")
          .append(formatConditionFacts(constraintFact.getConditionFacts()));
    }
    return builder.toString();
  }

  private static String formatConditionFacts(final List<ConditionFact> conditionFacts) {
    final StringBuilder builder = new StringBuilder();
    for (ConditionFact conditionFact : conditionFacts) {
      builder.append("\n      ").append(conditionFact.getSummary())
            .append(" because: ")
            .append(conditionFact.getReason());
    }
    return builder.toString();
  }

}
