package kotlinx.coroutines;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class af<T> extends ah<T> implements app.ha.d<T>, app.hc.d {

	public final t c;

	public final app.ha.d<T> d;

	public Object a;

	private final app.hc.d h;

	@SuppressWarnings("unused")
	private volatile Object _reusableCancellableContinuation;
	private static final AtomicReferenceFieldUpdater i = AtomicReferenceFieldUpdater.newUpdater(af.class, Object.class, "_reusableCancellableContinuation");

	public final Object b;

	public af(t dispatcher, app.ha.d<? super T> continuation) {
		super(0);
		this.c = dispatcher;
		this.d = (app.ha.d<T>) continuation;

		// a starts at ag's UNDEFINED marker and returns to it each time e() takes the value.
		this.a = ag.a();
		this.h = this.d instanceof app.hc.d ? (app.hc.d) this.d : null;
		this.b = app.ho.r.a(a());

		this._reusableCancellableContinuation = null;
	}

	@Override
	public app.ha.g a() {
		return this.d.a();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void a(Object result) {
		app.ha.g context = this.d.a();
		Object state = m.a(result);
		// When c.b(context) is true, the state is stored and c dispatches this object. e is 0
		// here, while ag.a uses 1.
		if (this.c.b(context)) {
			this.a = state;
			this.e = 0;
			this.c.a(context, (Runnable) this);
		} else {
			am eventLoop = bn.a.a();
			// When the loop's g() is true, the resume is queued on the loop instead of running
			// inline.
			if (eventLoop.g()) {
				this.a = state;
				this.e = 0;
				eventLoop.a(this);
			} else {
				// The resume runs on this thread. The loop is marked with a(true), f() is called
				// until it returns false, and b(true) always runs in finally.
				eventLoop.a(true);
				try {
					app.ha.g context1 = this.a();
					// The context value is swapped for b around the resume and restored in
					// finally, even if d.a throws.
					Object oldValue = app.ho.r.a(context1, this.b);
					try {
						this.d.a(result);
						app.gx.k unit = app.gx.k.a;
					} finally {
						app.ho.r.b(context1, oldValue);
					}
					while (eventLoop.f()) {
					}
				} catch (Throwable t) {
					a(t, null);
				} finally {
					eventLoop.b(true);
				}
			}
		}
	}

	public final f<?> b() {
		Object obj = this._reusableCancellableContinuation;
		return (f<?>) (!(obj instanceof f) ? null : obj);
	}

	@Override
	public app.hc.d c() {
		return this.h;
	}

	@Override
	public StackTraceElement d() {
		return null;
	}

	@Override
	public Object e() {
		// With assertions on, calling e() while a holds UNDEFINED fails. Each call takes the value
		// and resets a.
		Object result = this.a;
		if (ac.a()) {
			if (!(result != ag.a())) {
				throw new AssertionError();
			}
		}

		this.a = ag.a();
		return result;
	}

	public final boolean f() {
		// True as soon as the field is non-null, even when it holds something that b() reports as
		// null.
		return this._reusableCancellableContinuation != null;
	}

	@Override
	public app.ha.d<T> h() {
		return this;
	}

	@Override
	public String toString() {
		return "DispatchedContinuation[" + this.c + ", " + ad.a(this.d) + ']';
	}
}
