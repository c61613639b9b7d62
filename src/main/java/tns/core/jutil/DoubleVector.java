package tns.core.jutil;

import java.util.Vector;

/**
 * A growable list of doubles; it travels whole in postings.
 */
public class DoubleVector extends Vector<Double> {
	public DoubleVector(int capacity) {
		super(capacity);
	}

	/** Widens an int too: PerfMgmt adds its int tx power samples. */
	public void addElement(double d) {
		super.addElement(d);
	}
}
