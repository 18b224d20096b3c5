package tracing;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts LiveData deliveries in flight: begin() when a screen starts observing, end() after each
 * delivered value.
 */
public final class Tracing {
	public static final Tracing tracer = new Tracing();

	private final AtomicInteger pending = new AtomicInteger();

	private Tracing() {
	}

	public void begin() {
		pending.incrementAndGet();
	}

	public void end() {
		pending.decrementAndGet();
	}
}
