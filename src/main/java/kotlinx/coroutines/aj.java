package kotlinx.coroutines;

public final class aj {

	public static final aj a = new aj();

	private static final t b = s.a();

	private static final t c_3 = (t) bt.b;

	private static final t d = app.hq.c.b.c();

	private aj() {
	}

	/**
	 * Returns the t that s.a() produced when the class loaded.
	 */
	public static final t a() {
		return b;
	}
}
