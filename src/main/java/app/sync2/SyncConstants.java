package app.sync2;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

/** The coroutine context the cloud part runs its background work on. */
public final class SyncConstants {

    public static final CoroutineContext scope = Dispatchers.getIO();

    private SyncConstants() {
    }
}
