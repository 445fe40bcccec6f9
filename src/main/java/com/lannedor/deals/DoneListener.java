package com.lannedor.deals;

/**
 * Told on the main thread when a GrabData request has ended; success is true when it brought an
 * answer (errorMsg is null).
 */
public interface DoneListener {
	void didFinish(GrabData grab, boolean success);
}
