/*
 * Two static forwarders: resumeWithException passes its target and exception to cancelConsumed,
 * and suspendWith passes its destination and value to trySendBlocking and returns that call's
 * result unchanged.
 */
package util.coroutine;

import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutinesKt {
   public static final void resumeWithException(@NotNull ReceiveChannel<?> target, @Nullable Throwable exception) {
      ChannelsKt.cancelConsumed(target, exception);
   }

   @NotNull
   public static final <E> Object suspendWith(@NotNull SendChannel<? super E> destination, E value) {
      return ChannelsKt.trySendBlocking(destination, value);
   }
}
