/*
 * Returns the first argument if it is not null, else the fallback.
 */
package raldelor;

import org.jetbrains.annotations.Nullable;

public final class Nulls {
   public static final <T extends Object> T firstNonNull(@Nullable T first, T defaultValue) {
      return first != null ? first : defaultValue;
   }
}
