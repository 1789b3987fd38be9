package kotlinx.coroutines;

import java.util.concurrent.atomic.AtomicLong;

public final class ac {

	/**
	 * Mirrors whether assertions are enabled for w's class. This value decides debug when the
	 * property is absent or "auto".
	 */
	private static final boolean a = w.class.desiredAssertionStatus();
	private static final boolean b;
	private static final boolean c;
	private static final AtomicLong d;

	static {
		// no value or "auto" follows the assertion status; any other unknown value is rejected
		String debugValue = app.ho.o.a("kotlinx.coroutines.debug");
		boolean debug;
		if (debugValue == null || debugValue.equals("auto")) {
			debug = a;
		} else if (debugValue.equals("on") || debugValue.equals("")) {
			debug = true;
		} else if (debugValue.equals("off")) {
			debug = false;
		} else {
			throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + debugValue + "'");
		}
		b = debug;
		// Stack trace recovery can be true only when debug is true. With debug off, c is false
		// whatever that property says.
		c = b && app.ho.o.a("kotlinx.coroutines.stacktrace.recovery", true);
		d = new AtomicLong(0L);
	}

	public static final boolean a() {
		return a;
	}

	public static final boolean b() {
		return b;
	}

	public static final boolean c() {
		return c;
	}

	public static final AtomicLong d() {
		return d;
	}
}
