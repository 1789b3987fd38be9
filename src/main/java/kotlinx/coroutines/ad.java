package kotlinx.coroutines;

public final class ad {

	public static final String a(app.ha.d<?> continuation) {
		Object value;
		// af is shown through its own toString(). For other types, a failing toString() falls back
		// to class name "@" identity hash.
		if (continuation instanceof af) {
			value = continuation.toString();
		} else {
			try {
				app.gx.g.a companion = app.gx.g.a;
				value = app.gx.g.d(continuation + "@" + a((Object) continuation));
			} catch (Throwable e) {
				app.gx.g.a companion = app.gx.g.a;
				value = app.gx.g.d(app.gx.h.a(e));
			}
			Throwable error = app.gx.g.b(value);
			if (error != null) {
				value = continuation.getClass().getName() + "@" + a((Object) continuation);
			}
		}
		return (String) value;
	}

	public static final String a(Object o) {
		// The identity hash in hex, e.g. 255 becomes "ff". An overridden hashCode() has no effect
		// here.
		return Integer.toHexString(System.identityHashCode(o));
	}

	public static final String b(Object o) {
		String fastSimpleClassName = o.getClass().getSimpleName();
		return fastSimpleClassName;
	}
}
