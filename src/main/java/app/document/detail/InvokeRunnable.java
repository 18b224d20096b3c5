/*
 * Wraps a no-argument function as a Runnable. run throws a NullPointerException if the function
 * returns null.
 */
package app.document.detail;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

final class InvokeRunnable implements Runnable {
  private final Function0 action;

  InvokeRunnable(Function0 action) {
    this.action = action;
  }

  @Override
  public final void run() {
    Intrinsics.checkNotNullExpressionValue(action.invoke(), "invoke(...)");
  }
}
