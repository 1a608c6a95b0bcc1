/*
 * Checks that CliFormatter.formatPolicyFact turns a policy fact into an indented, multi-line
 * message, and that the action string picks the verb: "fail" gives "failing" and "warn" gives
 * "warning".
 */
package com.telralix.insight.maven;

import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyFact;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CliFormatterTest
{
  @Test
  public void formatsComponentsConstraintsAndConditions() {
    // The first display name "g : a : 1.0" is expected back as 'g:a:1.0', with its spaces removed.
    // The null name of the second component prints as 'unknown', and its empty constraint list
    // leaves nothing after "due to ".
    final PolicyFact fact = new PolicyFact("Security", Arrays.asList(
        new ComponentFact("g : a : 1.0", "abc", Collections.singletonList(new ConstraintFact("High", Arrays.asList(
            new ConditionFact("CVSS >= 7", "CVE-1 found"), new ConditionFact("Age > 1y", "old"))))),
        new ComponentFact(null, "def", Collections.emptyList())));
    // Both assertions share this body, so only the verb in front of it differs.
    final String facts = " for \n  component 'g:a:1.0' with hash 'abc' due to \n    constraint 'High': "
        + "\n      CVSS >= 7 because: CVE-1 found\n      Age > 1y because: old"
        + "\n  component 'unknown' with hash 'def' due to ";

    assertEquals("Sonatype IQ reports policy 'Security' failing" + facts,
        CliFormatter.formatPolicyFact(fact, "fail"));
    assertEquals("Sonatype IQ reports policy 'Security' warning" + facts,
        CliFormatter.formatPolicyFact(fact, "warn"));
  }
}
