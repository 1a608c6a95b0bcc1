/*
 * Checks that Clone.copy uses an object's public clone method when it has one, falls back to
 * serialization otherwise, and throws IllegalArgumentException when neither is possible.
 */
package com.telralix.insight.maven;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class CloneTest
{
  public static class WithClone
  {
    /**
     * Every clone call returns this same instance, so assertSame proves that copy went through
     * clone.
     */
    static final WithClone CLONE = new WithClone();

    @Override
    public WithClone clone() {
      return CLONE;
    }
  }

  @Test
  public void copiesByCloneThenBySerialization() {
    assertSame(WithClone.CLONE, Clone.copy(new WithClone()));

    // File is Serializable but has no public clone, so its copy must be equal to it but a
    // different object.
    final File serializable = new File("a/b");
    final File copy = Clone.copy(serializable);
    assertEquals(serializable, copy);
    assertNotSame(serializable, copy);
  }

  @Test(expected = IllegalArgumentException.class)
  public void notCopyableObjectFails() {
    Clone.copy(new Object());
  }
}
