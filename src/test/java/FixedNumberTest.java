/*
 * Checks FixedNumber's parsing, printing, arithmetic, square root and cosine,
 * Coordinate.distanceTo, and the rounding in MaplyMidlet.floatToString, building every input with
 * FixedNumber.parse in base 10.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import Maply.MaplyMidlet;

/** The number rules that positions, distances and the screens rest on. */
public class FixedNumberTest {
	private static FixedNumber number(String text) {
		return FixedNumber.parse(text, 10);
	}

	private static String round(FixedNumber value, int decimals) {
		return MaplyMidlet.floatToString(value, decimals);
	}

	@Test
	public void parseAndToString() {
		assertEquals("123.45", number("123.45").toString());
		assertEquals("-0.005", number("-0.005").toString());
		assertEquals("1200", number("1200").toString());
		assertEquals("1500", number("1.5E3").toString());
		// Large whole numbers print in exponent form, while 1200 above prints plainly.
		assertEquals("1.2345678E7", number("12345678").toString());
		assertEquals("1234567890123.456789", number("1234567890123.4567890123").toString());
	}

	@Test
	public void arithmetic() {
		assertEquals("1000.001", number("0.001").add(number("1000")).toString());
		assertEquals("-0.5", number("1.5").subtract(number("2")).toString());
		assertEquals("0.125", new FixedNumber(1L).divide(8L).toString());
		assertEquals("0.333333", round(new FixedNumber(1L).divide(3L), 6));
		assertEquals("20.000000", round(FixedNumber.sqrt(number("400")), 6));
		assertEquals("1.414214", round(FixedNumber.sqrt(number("2")), 6));
		assertEquals("0.100000", round(FixedNumber.sqrt(number("0.01")), 6));
	}

	@Test
	public void cosine() {
		assertEquals("1", FixedNumber.cos(FixedNumber.ZERO).toString());
		assertEquals("-1", FixedNumber.cos(FixedNumber.PI).toString());
		assertEquals("0", FixedNumber.cos(FixedNumber.PI_OVER_2).toString());
		assertEquals("0.5000", round(FixedNumber.cos(FixedNumber.toRadians(number("60"))), 4));
		// 420 degrees is one turn past 60, so it has the same cosine.
		assertEquals("0.5000", round(FixedNumber.cos(FixedNumber.toRadians(number("420"))), 4));
	}

	@Test
	public void multiplyLeavesItsOperandsAlone() {
		// cos and toRadians must leave the number they are given unchanged, and the shared PI
		// constant too.
		FixedNumber angle = number("1.0471975511965976");
		FixedNumber.cos(angle);
		FixedNumber.toRadians(number("39.906789"));
		assertEquals("1.0471975511965976", angle.toString());
		assertEquals("3.141592653589793238", FixedNumber.PI.toString());
	}

	@Test
	public void distanceShrinksEastWestByTheCosineOfTheLatitude() {
		Coordinate start = new Coordinate(number("40"), number("116"));
		assertEquals("111.1", round(start.distanceTo(new Coordinate(number("40.001"), number("116"))), 1));
		// 0.001 degree of longitude at latitude 40 is 111.1 × cos 40° ≈ 111.1 × 0.766 = 85.1,
		// against 111.1 for the same step in latitude.
		assertEquals("85.1", round(start.distanceTo(new Coordinate(number("40"), number("116.001"))), 1));
		assertEquals("0.0", round(start.distanceTo(start), 1));
	}

	@Test
	public void floatToStringRoundsHalfAwayFromZero() {
		// 2.675 scaled by 100 is 267.5; adding 0.5 and truncating gives 268. For -1.5 the
		// magnitude gives 1.5 + 0.5 = 2, and the sign is put back.
		assertEquals("2.68", round(number("2.675"), 2));
		assertEquals("-2", round(number("-1.5"), 0));
		// -0.004 scales to 0.4 and rounds to 0, and a zero result gets no minus sign.
		assertEquals("0.00", round(number("-0.004"), 2));
		// The zero padding comes from scale + remainder, 1000000 + 904200, printed without its
		// leading 1.
		assertEquals("39.904200", round(number("39.9042"), 6));
	}
}
