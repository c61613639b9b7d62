package tns.core.jutil;

import java.util.Vector;

/**
 * A growable list of longs; it travels whole in postings.
 */
public class LongVector extends Vector<Long> {
	public LongVector(int capacity) {
		super(capacity);
	}
}
