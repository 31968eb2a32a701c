/*
 * Two static forwarders: resumeWithException passes its target and exception to l_2.a, and
 * suspendWith passes its destination and value to k_2.a and returns that call's result unchanged.
 */
package util.coroutine;

import util.coroutine.k_2;
import util.coroutine.l_2;
import util.coroutine.t_2;
import util.coroutine.u_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutinesKt {
   public static final void resumeWithException(@NotNull t_2<?> target, @Nullable Throwable exception) {
      l_2.a(target, exception);
   }

   @NotNull
   public static final <E> Object suspendWith(@NotNull u_2<? super E> destination, E value) {
      return k_2.a(destination, value);
   }
}
