package ff;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

/* Stand-in for an obfuscated coroutines class the code calls by its shrunk name: only the members called. */
public class e1_2 {
    /** The main-thread dispatcher. */
    public static CoroutineContext c() {
        return Dispatchers.getMain();
    }
}
