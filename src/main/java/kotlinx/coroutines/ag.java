package kotlinx.coroutines;

public final class ag {

	/**
	 * Callers reach this marker only through a() and compare it by identity.
	 */
	private static final app.ho.n b = new app.ho.n("UNDEFINED");

	public static final app.ho.n a = new app.ho.n("REUSABLE_CLAIMED");

	public static final app.ho.n a() {
		return b;
	}

	/**
	 * Follows the same dispatch path as af.a(Object) but sets e to 1, and it checks the job before
	 * resuming inline.
	 */
	public static final <T> void a(app.ha.d<? super T> receiver, Object result) {
		if (receiver instanceof af) {
			af<? super T> $receiver = (af) receiver;

			Object state = m.a(result);
			if ($receiver.c.b($receiver.a())) {
				$receiver.a = state;
				$receiver.e = 1;
				$receiver.c.a($receiver.a(), (Runnable) $receiver);
			} else {
				am eventLoop = bn.a.a();
				if (eventLoop.g()) {
					$receiver.a = state;
					$receiver.e = 1;
					eventLoop.a($receiver);
				} else {
					eventLoop.a(true);

					try {
						az job = (az) $receiver.a().a((app.ha.g.c) az.b_3);
						boolean cancelled;
						// When the context has an az whose c() is false, the receiver is resumed
						// with a failure built from i(), and result is dropped.
						if (job != null && !job.c()) {
							Throwable cause = (Throwable) job.i();
							app.gx.g.a companion = app.gx.g.a;
							$receiver.a(app.gx.g.d(app.gx.h.a(cause)));
							cancelled = true;
						} else {
							cancelled = false;
						}
						if (!cancelled) {
							app.ha.g context = $receiver.a();
							Object oldValue = app.ho.r.a(context, $receiver.b);
							try {
								$receiver.d.a(result);
								app.gx.k unit = app.gx.k.a;
							} finally {
								app.ho.r.b(context, oldValue);
							}
						}
						// f() is called until it returns false, and this happens only when the
						// cancel branch or the resume did not throw.
						while (eventLoop.f()) {
						}
					} catch (Throwable throwable) {
						$receiver.a(throwable, null);
					} finally {
						eventLoop.b(true);
					}
				}
			}
		} else {
			// Any other receiver is resumed directly, with no dispatch.
			receiver.a(result);
		}
	}
}
