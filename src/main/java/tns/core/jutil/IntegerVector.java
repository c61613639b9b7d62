package tns.core.jutil;

import java.util.Vector;

/**
 * A growable list of ints; it travels whole in postings.
 */
public class IntegerVector extends Vector<Integer> {
	public IntegerVector(int capacity) {
		super(capacity);
	}
}
