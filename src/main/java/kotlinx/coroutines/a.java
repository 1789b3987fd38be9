package kotlinx.coroutines;

public abstract class a<T> extends bd implements app.ha.d<T>, az, y {

	private final app.ha.g c;
	protected final app.ha.g a_5;

	public a(app.ha.g parentContext, boolean active) {
		super(active);
		a_5 = parentContext;
		// c combines the parent context with this object. a() and b() return c, while a_5 keeps
		// the parent.
		c = a_5.a((app.ha.g) this);
	}

	@Override
	public final app.ha.g a() {
		return c;
	}

	@Override
	public final void a(Object result) {
		// When f returns be.a nothing more happens. Otherwise the state goes to d(), which by
		// default passes it to g().
		Object state = f(m.a(result));
		if (state == be.a) {
			return;
		}
		d(state);
	}

	@Override
	public final void a(Throwable exception) {
		v.a(c, exception);
	}

	protected void a(Throwable exception, boolean handled) {
	}

	public final <R> void a(z start, R receiver, app.hg.m<? super R, ? super app.ha.d<? super T>, ? extends Object> block) {
		// d() runs first, so the lookup in the parent context happens before the block starts.
		d();
		start.a(block, receiver, (app.ha.d) this);
	}

	@Override
	public app.ha.g b() {
		return c;
	}

	protected void b(T value) {
	}

	@Override
	protected final void c(Object state) {
		// An l state goes to a(Throwable, boolean) with its fields. Any other state is cast to T
		// and passed to b().
		if (state instanceof l) {
			l state1 = (l) state;
			a(state1.a, state1.b());
		} else {
			b((T) state);
		}
	}

	@Override
	public boolean c() {
		return super.c();
	}

	public final void d() {
		a((az) a_5.a((app.ha.g.c) az.b_3));
	}

	protected void d(Object state) {
		g(state);
	}

	protected void e() {
	}

	@Override
	public final void f() {
		e();
	}

	@Override
	protected String g() {
		String name = ad.b(this);
		return name + " was cancelled";
	}

	@Override
	public String h() {
		// When s.a(c) yields a name, it is quoted and prefixed, e.g. "\"x\":" followed by
		// super.h().
		String name = s.a(c);
		if (name != null) {
			return "\"" + name + "\":" + super.h();
		}
		return super.h();
	}
}
