package com.telralix.insight.maven;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

/**
 * Copies an object using a public clone() first, then a Java serialization round trip.
 */
class Clone
{
  /**
   * Creates a clone of the given object.
   */
  public static <T> T copy(T orig) throws IllegalArgumentException
  {
    // A null result means the reflective clone failed or returned null, so serialization is tried
    // next.
    T obj = tryClone(orig);
    if (obj != null) {
      return obj;
    }

    try {
      // Write the object out to a byte array
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
        out.writeObject(orig);
        out.flush();
      }
      // Make an input stream from the byte array and read
      // a copy of the object back in.
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
        obj = (T) in.readObject();
      }
    }
    catch (IOException | ClassNotFoundException e) {
      throw new IllegalArgumentException(String.format("Object of class %s is not copy-able!", orig.getClass().getName()), e);
    }
    return obj;
  }

  /**
   * Tries to clone an object using a method named <em>clone</em>
   * at run-time.
   */
  public static <T> T tryClone(T orig) throws IllegalArgumentException {
    try {
      // getMethod finds only a public clone(). Object.clone is protected, so classes without a
      // public override fall through, and any exception yields null.
      Method m = orig.getClass().getMethod("clone");
      return (T) m.invoke(orig);
    }
    catch (final Exception e) {
      return null;
    }
  }
}
