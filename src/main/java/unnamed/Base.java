/*
 * Constructs FixedNumber values from zero or from the given integer, keeping each only in a local
 * variable.
 */
package unnamed;

public class Base {
	public Base() {
		FixedNumber f1 = new FixedNumber(0);
		FixedNumber f2 = new FixedNumber(0);
	}

	public final void scaleBy(int i) {
		FixedNumber f = new FixedNumber(i);
	}

	public final void shiftBy(int i) {
		FixedNumber f = new FixedNumber(i);
	}
}
