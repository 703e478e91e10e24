/*
 * Static helper returning the String from calling a() on the given argument.
 */
package app.io.closing;

import ec.Intrinsics;

import lc.b_2;

public abstract class NameExtensionsKt {
  public static String getLabel(b_2 labeled) {
    Intrinsics.f(labeled, "<this>");
    return labeled.a();
  }
}
