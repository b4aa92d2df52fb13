/*
 * Implements decimal arithmetic on a long mantissa scaled by a power of ten, covering arithmetic,
 * comparison, parsing, formatting, square root and cosine without floating point. add, subtract
 * and the comparisons first align both operands to one exponent: they multiply the mantissa with
 * the larger exponent by ten and, once that nears overflow, divide the other instead, so low
 * digits can be lost. multiply and divide shrink mantissas so each product stays inside a long.
 * Overflowing sums, a zero divisor and a negative square root come back as a copy of the NaN
 * marker. Instances are mutable: normalize, and through it toString, rewrites the fields in place.
 */
package unnamed;

/** Decimal number stored as mantissa * 10^exponent. */
public final class FixedNumber {
   /**
    * The NaN marker pairs the largest long mantissa with the largest long exponent; isNaN matches
    * only that exact pair and toString prints it as NaN.
    */
   private static final FixedNumber NAN = new FixedNumber(Long.MAX_VALUE, Long.MAX_VALUE);

   /**
    * Pi to eighteen decimal places, stored as 3141592653589793238 × 10^-18.
    */
   public static final FixedNumber PI = new FixedNumber(3141592653589793238L, -18L);

   public static final FixedNumber ZERO = new FixedNumber();

   public static final FixedNumber ONE = new FixedNumber(1L);

   public static final FixedNumber PI_OVER_2;

   public static final FixedNumber PI_OVER_6;

   public static final FixedNumber TWO_PI;

   /**
    * Public and mutable: normalize, called from toString, and sqrt write mantissa and exponent in
    * place.
    */
   public long mantissa;

   public long exponent;

   // mantissas below this can be multiplied by ten without overflow
   private long alignLimit;

   public FixedNumber() {
      this.alignLimit = 92233720368547758L;
      this.exponent = 0L;
      this.mantissa = 0L;
   }

   /**
    * Whole number n, stored as n × 10^0.
    */
   public FixedNumber(final long mantissa) {
      this.alignLimit = 92233720368547758L;
      this.mantissa = mantissa;
      this.exponent = 0L;
   }

   /**
    * A zero mantissa forces exponent 0, so zero gets one stored form whatever exponent is passed.
    */
   public FixedNumber(final long mantissa, final long exponent) {
      this.alignLimit = 92233720368547758L;
      this.mantissa = mantissa;
      if (this.mantissa == 0L) {
         this.exponent = 0L;
         return;
      }
      this.exponent = exponent;
   }

   /**
    * Copy constructor with the same zero rule, used wherever a result must not share an instance
    * with an operand or constant.
    */
   private FixedNumber(final FixedNumber other) {
      this.alignLimit = 92233720368547758L;
      this.mantissa = other.mantissa;
      if (this.mantissa == 0L) {
         this.exponent = 0L;
         return;
      }
      this.exponent = other.exponent;
   }

   /**
    * Shifts the mantissa one decimal place per exponent step, and negative exponents divide by
    * ten, truncating toward zero: 12345 × 10^-2 gives 123 and -15 × 10^-1 gives -1.
    */
   public final long toLong() {
      long exp = this.exponent;
      long value = this.mantissa;
      while (exp != 0L) {
         if (exp < 0L) {
            value /= 10L;
            ++exp;
         }
         else {
            value *= 10L;
            --exp;
         }
      }
      return value;
   }
   private boolean isNaN() {
      return this.mantissa == FixedNumber.NAN.mantissa && this.exponent == FixedNumber.NAN.exponent;
   }

   /**
    * Normalizes this object first, rewriting its fields, so trailing zeros always sit in the
    * exponent before the digits are laid out.
    */
   public final String toString() {
      if (this.isNaN()) {
         return "NaN";
      }
      this.normalize();
      final String digits = String.valueOf(this.mantissa);
      int length = digits.length();
      String substring = digits;
      boolean negative = false;
      // The sign is stripped so that length counts digits only; it is added back at the end.
      if (this.mantissa < 0L) {
         negative = true;
         substring = substring.substring(1, length);
         --length;
      }
      final StringBuffer sb = new StringBuffer();
      // With a negative exponent the point goes that many places from the right, with leading
      // zeros when the digits run short: 5 × 10^-3 has length 1 and decimals 3, so two zeros and
      // then 0. are inserted, giving 0.005.
      if (this.exponent < 0L) {
         final int decimals = (int)Math.abs(this.exponent);
         if (decimals < length) {
            sb.append(substring.substring(0, length - decimals));
            sb.append(".");
            sb.append(substring.substring(length - decimals));
         }
         else {
            sb.append(substring);
            for (int pad = 0; pad < decimals - length; ++pad) {
               sb.insert(0, "0");
            }
            sb.insert(0, "0.");
         }
      }
      else if (length + this.exponent > 6L) {
         sb.append(substring.charAt(0));
         if (substring.length() > 1) {
            sb.append(".");
            sb.append(substring.substring(1));
         }
         else {
            sb.append(".0");
         }
         sb.append("E").append(length - 1 + this.exponent);
      }
      else {
         // Otherwise the zeros are written out, so 12 × 10^2 gives 1200.
         sb.append(substring);
         for (int zeros = 0; zeros < this.exponent; ++zeros) {
            sb.append("0");
         }
      }
      String result = sb.toString();
      if (negative) {
         result = "-" + result;
      }
      return result;
   }

   /**
    * Adding zero returns a copy of this without aligning.
    */
   public final FixedNumber add(final FixedNumber other) {
      if (other.isEqual(FixedNumber.ZERO)) {
         return new FixedNumber(this);
      }
      long exp = this.exponent;
      long exp2 = other.exponent;
      long mantissa = this.mantissa;
      long mantissa2 = other.mantissa;
      // Aligns the exponents. For 15 × 10^-1 plus 2 × 10^0, the 2 becomes 20 at exponent -1 and
      // the sum is 35 × 10^-1, or 3.5. Once a mantissa reaches alignLimit, the other operand is
      // divided instead and drops its low digits.
      while (exp != exp2) {
         if (exp > exp2) {
            if (Math.abs(mantissa) < this.alignLimit) {
               mantissa *= 10L;
               --exp;
            }
            else {
               mantissa2 /= 10L;
               ++exp2;
            }
         }
         else if (exp < exp2) {
            if (Math.abs(mantissa2) < this.alignLimit) {
               mantissa2 *= 10L;
               --exp2;
            }
            else {
               mantissa /= 10L;
               ++exp;
            }
         }
      }
      // If the sum would overflow, both mantissas lose one digit and the exponent rises once; NaN
      // is returned only if the sum still overflows.
      if ((mantissa > 0L && mantissa2 > Long.MAX_VALUE - mantissa) || (mantissa < 0L && mantissa2 < Long.MIN_VALUE - mantissa)) {
         mantissa /= 10L;
         ++exp;
         mantissa2 /= 10L;
      }
      if (mantissa > 0L && mantissa2 > Long.MAX_VALUE - mantissa) {
         return new FixedNumber(FixedNumber.NAN);
      }
      if (mantissa < 0L && mantissa2 < Long.MIN_VALUE - mantissa) {
         return new FixedNumber(FixedNumber.NAN);
      }
      return new FixedNumber(mantissa + mantissa2, exp);
   }

   /**
    * Adds the negated other, and a zero other returns a copy of this.
    */
   public final FixedNumber subtract(final FixedNumber other) {
      if (other.isEqual(FixedNumber.ZERO)) {
         return new FixedNumber(this.mantissa, this.exponent);
      }
      return this.add(new FixedNumber(-other.mantissa, other.exponent));
   }

   public final FixedNumber multiply(final long n) {
      return this.multiply(new FixedNumber(n, 0L));
   }

   /**
    * A zero operand gives a fresh zero, and a factor equal to ONE returns a copy of this. Signs
    * are removed so the overflow test works on magnitudes, and they are restored before
    * multiplying.
    */
   public final FixedNumber multiply(final FixedNumber other) {
      if (!other.isEqual(FixedNumber.ZERO) && !this.isEqual(FixedNumber.ZERO)) {
         if (other.isEqual(FixedNumber.ONE)) {
            return new FixedNumber(this);
         }
         long exp = this.exponent;
         long exp2 = other.exponent;
         long mantissa = this.mantissa;
         long mantissa2 = other.mantissa;
         final boolean negative = mantissa < 0L;
         if (negative) {
            mantissa = -mantissa;
         }
         final boolean otherNegative = mantissa2 < 0L;
         if (otherNegative) {
            mantissa2 = -mantissa2;
         }
         // scale down the larger mantissa until the product fits in a long
         while (true) {
            // The test divides Long.MAX_VALUE by the smaller mantissa. For PI times 2, MAX/2 =
            // 4611686018427387903 is above PI's mantissa, so nothing is scaled and the product is
            // 6283185307179586476 × 10^-18.
            if (mantissa2 > mantissa) {
               if (Long.MAX_VALUE / mantissa < mantissa2) {
                  mantissa2 /= 10L;
                  ++exp2;
                  continue;
               }
            }
            else if (Long.MAX_VALUE / mantissa2 < mantissa) {
               mantissa /= 10L;
               ++exp;
               continue;
            }
            break;
         }
         if (negative) {
            mantissa = -mantissa;
         }
         if (otherNegative) {
            mantissa2 = -mantissa2;
         }
         // Exponents add, so 5 × 10^-1 times 4 × 10^2 gives 20 × 10^1.
         final long productExponent = exp + exp2;
         final long product = mantissa * mantissa2;
         return new FixedNumber(product, productExponent);
      }
      return new FixedNumber(FixedNumber.ZERO);
   }

   public final FixedNumber divide(final long n) {
      return this.divide(new FixedNumber(n, 0L));
   }

   /**
    * A divisor equal to ONE returns a copy, a zero divisor returns a copy of NaN and a zero
    * dividend returns a fresh zero.
    */
   private FixedNumber divide(final FixedNumber divisor) {
      if (divisor.isEqual(FixedNumber.ONE)) {
         return new FixedNumber(this);
      }
      long exp = this.exponent;
      long divisorExp = divisor.exponent;
      long divisorMantissa = divisor.mantissa;
      if (divisorMantissa == 0L) {
         return new FixedNumber(FixedNumber.NAN);
      }
      long remainder = this.mantissa;
      if (remainder == 0L) {
         return new FixedNumber(FixedNumber.ZERO);
      }
      long partial = 0L;
      long quotient;
      // long division, one decimal digit per step
      while (true) {
         // Each pass adds the next quotient digit to partial, which holds the earlier digits times
         // ten. For 1 / 4 the quotient runs 0, 2, 25 while the remainder goes 10, 20, 0, and the
         // exponent falls to -2, giving 0.25.
         quotient = partial + remainder / divisorMantissa;
         // Stops on an exact result, or once the quotient exceeds Long.MAX_VALUE / 10, since the
         // next partial multiplies it by ten; 1 / 3 ends there with nineteen 3s.
         if ((remainder %= divisorMantissa) == 0L || Math.abs(quotient) > 922337203685477580L) {
            break;
         }
         // When the remainder is too large to take another zero, the divisor loses a digit instead
         // and raises its exponent, keeping the scale unchanged.
         if (Math.abs(remainder) > 922337203685477580L) {
            divisorMantissa /= 10L;
            ++divisorExp;
         }
         else {
            remainder *= 10L;
            --exp;
         }
         partial = quotient * 10L;
      }
      // The exponent is the dividend's, lowered once per appended digit, minus the divisor's.
      final FixedNumber result = new FixedNumber(quotient, exp - divisorExp);
      result.normalize();
      return result;
   }

   /**
    * Moves trailing decimal zeros into the exponent, turning 1250 × 10^-2 into 125 × 10^-1. Zero
    * is skipped because 0 % 10 is always 0 and the loop would never end.
    */
   private void normalize() {
      if (this.mantissa == 0L) {
         return;
      }
      while (this.mantissa % 10L == 0L) {
         this.mantissa /= 10L;
         ++this.exponent;
      }
   }

   /**
    * Aligns like add without changing either operand, then compares mantissas; digits dropped
    * during alignment take no part in the comparison.
    */
   public final boolean greaterThan(final FixedNumber other) {
      long exp = this.exponent;
      long exp2 = other.exponent;
      long mantissa = this.mantissa;
      long mantissa2 = other.mantissa;
      while (exp != exp2) {
         if (exp > exp2) {
            if (Math.abs(mantissa) < this.alignLimit) {
               mantissa *= 10L;
               --exp;
            }
            else {
               mantissa2 /= 10L;
               ++exp2;
            }
         }
         else if (exp < exp2) {
            if (Math.abs(mantissa2) < this.alignLimit) {
               mantissa2 *= 10L;
               --exp2;
            }
            else {
               mantissa /= 10L;
               ++exp;
            }
         }
      }
      return mantissa > mantissa2;
   }

   /**
    * Compares against the whole number n.
    */
   public final boolean lessThan(final long n) {
      return this.lessThan(new FixedNumber(n, 0L));
   }

   private boolean lessThan(final FixedNumber other) {
      long exp = this.exponent;
      long exp2 = other.exponent;
      long mantissa = this.mantissa;
      long mantissa2 = other.mantissa;
      while (exp != exp2) {
         if (exp > exp2) {
            if (Math.abs(mantissa) < this.alignLimit) {
               mantissa *= 10L;
               --exp;
            }
            else {
               mantissa2 /= 10L;
               ++exp2;
            }
         }
         else if (exp < exp2) {
            if (Math.abs(mantissa2) < this.alignLimit) {
               mantissa2 *= 10L;
               --exp2;
            }
            else {
               mantissa /= 10L;
               ++exp;
            }
         }
      }
      return mantissa < mantissa2;
   }

   /**
    * Two zeros match whatever their exponents, and identical field pairs match at once; otherwise
    * values are compared after aligning, so 10 × 10^0 equals 1 × 10^1.
    */
   private boolean isEqual(final FixedNumber other) {
      long exp = this.exponent;
      long exp2 = other.exponent;
      long mantissa = this.mantissa;
      long mantissa2 = other.mantissa;
      if ((mantissa == 0L && mantissa2 == 0L) || (mantissa == mantissa2 && exp == exp2)) {
         return true;
      }
      final long difference = exp - exp2;
      // A long mantissa has at most 19 digits, so two nonzero values whose exponents differ by
      // more than 20 cannot be equal and are rejected without aligning.
      if (difference < -20L || difference > 20L) {
         return false;
      }
      while (exp != exp2) {
         if (exp > exp2) {
            if (Math.abs(mantissa) < this.alignLimit) {
               mantissa *= 10L;
               --exp;
            }
            else {
               mantissa2 /= 10L;
               ++exp2;
            }
         }
         else if (exp < exp2) {
            if (Math.abs(mantissa2) < this.alignLimit) {
               mantissa2 *= 10L;
               --exp2;
            }
            else {
               mantissa /= 10L;
               ++exp;
            }
         }
      }
      return mantissa == mantissa2;
   }

   public final FixedNumber negate() {
      return new FixedNumber(-this.mantissa, this.exponent);
   }

   /**
    * Brings the angle into the range -PI to PI in steps of TWO_PI, then sums the series, whose
    * divisors 2, 24, 720, 40320 and 3628800 are the factorials 2! to 10!.
    */
   public static FixedNumber cos(FixedNumber angle) {
      while (angle.greaterThan(FixedNumber.PI)) {
         angle = angle.subtract(FixedNumber.TWO_PI);
      }
      while (angle.lessThan(FixedNumber.PI.negate())) {
         angle = angle.add(FixedNumber.TWO_PI);
      }
      // Taylor series up to x^10
      final FixedNumber x2 = angle.multiply(angle);
      final FixedNumber term2 = x2.divide(2L);
      final FixedNumber x4 = x2.multiply(x2);
      final FixedNumber term4 = x4.divide(24L);
      final FixedNumber x6 = x2.multiply(x4);
      final FixedNumber term6 = x6.divide(720L);
      final FixedNumber x8 = x4.multiply(x4);
      final FixedNumber term8 = x8.divide(40320L);
      final FixedNumber x10 = x8.multiply(x2);
      final FixedNumber result = FixedNumber.ONE.subtract(term2).add(term4).subtract(term6).add(term8).subtract(x10.divide(3628800L));
      // A sum within 0.000001 of -1 or 1 returns exactly -1 or 1, and a sum strictly between
      // -0.0005 and 0.0005 returns exactly 0.
      if (result.lessThan(new FixedNumber(-999999L, -6L))) {
         return new FixedNumber(-1L);
      }
      if (result.greaterThan(new FixedNumber(999999L, -6L))) {
         return new FixedNumber(1L);
      }
      if (result.greaterThan(new FixedNumber(-5L, -4L)) && result.lessThan(new FixedNumber(5L, -4L))) {
         return new FixedNumber(0L);
      }
      return result;
   }

   /**
    * Negative input gives NaN, and zero and one come back as copies. An input below one is
    * inverted, rooted and inverted back, so 0.25 becomes 4, whose root 2 is inverted to 0.5.
    */
   public static FixedNumber sqrt(FixedNumber value) {
      int scaleSteps = 0;
      boolean inverted = false;
      if (value.lessThan(FixedNumber.ZERO)) {
         return new FixedNumber(FixedNumber.NAN);
      }
      if (value.isEqual(FixedNumber.ZERO)) {
         return new FixedNumber(FixedNumber.ZERO);
      }
      if (value.isEqual(FixedNumber.ONE)) {
         return new FixedNumber(FixedNumber.ONE);
      }
      if (value.lessThan(FixedNumber.ONE)) {
         value = FixedNumber.ONE.divide(value);
         inverted = true;
      }
      // Splits off an even power of ten: halfExponent truncates toward zero, so the reduced value
      // keeps exponent -1, 0 or 1, and the root of the removed 10^(2·halfExponent) is
      // 10^halfExponent.
      final long halfExponent = value.exponent / 2L;
      FixedNumber reduced;
      // Each division of the reduced value by 16 is counted, so the root can later be multiplied
      // by 4, the root of 16, once per step.
      for (reduced = new FixedNumber(value.mantissa, value.exponent - 2L * halfExponent); reduced.greaterThan(new FixedNumber(16L)); reduced = reduced.divide(16L)) {
         ++scaleSteps;
      }
      // Newton iterations
      FixedNumber estimate = new FixedNumber(2L);
      // Runs five fixed steps of estimate = (estimate + reduced / estimate) / 2 from 2, with no
      // convergence test. For 4 × 10^2 the reduced value is 4, the estimate stays 2, and adding
      // halfExponent 1 gives 20.
      for (int step = 5; step > 0; --step) {
         estimate = estimate.add(reduced.divide(estimate)).divide(2L);
      }
      for (int step = 0; step < scaleSteps; ++step) {
         estimate = estimate.multiply(4L);
      }
      // Adds halfExponent straight to the estimate's field; the estimate is a fresh object from
      // divide or multiply, so no other value is changed.
      estimate.exponent += halfExponent;
      if (inverted) {
         estimate = FixedNumber.ONE.divide(estimate);
      }
      return estimate;
   }

   /**
    * Reads an optional leading minus, digits with an optional point, and an optional E or e
    * exponent in decimal; the digits themselves are read in the given radix. For -12.50, two
    * digits after the point give exponent -2 and removing the point gives 1250. That parses and
    * negates to -1250, then normalizes to -125 × 10^-1, or -12.5.
    */
   public static FixedNumber parse(String text, final int radix) {
      boolean negative = false;
      // An empty text throws StringIndexOutOfBoundsException here.
      if (text.charAt(0) == '-') {
         text = text.substring(1);
         negative = true;
      }
      final int dot = text.indexOf(".");
      long exp = 0L;
      int expIndex;
      if ((expIndex = text.indexOf('E')) == -1) {
         expIndex = text.indexOf('e');
      }
      if (expIndex != -1) {
         exp = Long.parseLong(text.substring(expIndex + 1));
         text = text.substring(0, expIndex);
      }
      if (dot != -1) {
         // Only characters that Character.isDigit accepts lower the exponent, counting from just
         // after the point up to the first non-digit.
         for (int i = dot + 1; i < text.length() && Character.isDigit(text.charAt(i)); ++i) {
            --exp;
         }
         // Removes the point, then strips leading zeros while at least two characters remain, so
         // 0.05 becomes 005 and then 5, at exponent -2.
         for (text = text.substring(0, dot) + text.substring(dot + 1); text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.'; text = text.substring(1)) {}
      }
      int length = text.length();
      StringBuffer sb = new StringBuffer(text);
      // drop trailing characters until the rest parses as a long
      while (true) {
         if (length > 20) {
            // every digit trimmed off the end raises the exponent, whichever side of the point
            if (Character.isDigit(sb.charAt(length - 1))) {
               ++exp;
            }
            sb = sb.deleteCharAt(length - 1);
            --length;
            continue;
         }
         long value;
         try {
            // A failed parse drops the last character and tries again: nineteen 9s exceed
            // Long.MAX_VALUE, fail once, and then parse as eighteen 9s with exponent 1.
            value = Long.parseLong(sb.toString(), radix);
            if (negative) {
               value = -value;
            }
         }
         catch (Exception ex) {
            if (Character.isDigit(sb.charAt(length - 1))) {
               ++exp;
            }
            sb = sb.deleteCharAt(length - 1);
            --length;
            continue;
         }
         final FixedNumber result = new FixedNumber(value, exp);
         result.normalize();
         return result;
      }
   }

   /**
    * Negative values come back negated, and others as copies.
    */
   public static FixedNumber abs(final FixedNumber value) {
      if (value.mantissa < 0L) {
         return value.negate();
      }
      return new FixedNumber(value);
   }

   /**
    * Clears the fractional digits by integer division toward zero and keeps the exponent: 12345 ×
    * 10^-2 with divisor 100 gives 12300 × 10^-2, or 123.
    */
   public static FixedNumber truncate(final FixedNumber value) {
      long mantissa = value.mantissa;
      if (value.exponent < 0L) {
         long divisor = 1L;
         // From exponent -19 down, 10^19 would overflow the divisor, and any long mantissa is
         // below 10^19 in size, so the integer part is zero; the shared ZERO constant itself is
         // returned, not a copy.
         if (value.exponent <= -19L) {
            return FixedNumber.ZERO;
         }
         for (long digit = 0L; digit < -value.exponent; ++digit) {
            divisor *= 10L;
         }
         mantissa = mantissa / divisor * divisor;
      }
      return new FixedNumber(mantissa, value.exponent);
   }

   /**
    * Keeps the sign of the input because truncate rounds toward zero, so -1.5 gives -1.5 - (-1) =
    * -0.5.
    */
   public static FixedNumber fraction(final FixedNumber value) {
      return value.subtract(truncate(value));
   }

   /**
    * Multiplies by PI first, and since PI's mantissa is the larger one, multiply trims PI's digits
    * until the product fits; for 90 degrees PI drops to 17 digits.
    */
   public static FixedNumber toRadians(final FixedNumber degrees) {
      return degrees.multiply(FixedNumber.PI).divide(180L);
   }

   static {
      // Runs after the constants declared above, which divide and multiply compare against;
      // PI_OVER_6 is PI_OVER_2 divided by 3.
      PI_OVER_2 = FixedNumber.PI.divide(2L);
      PI_OVER_6 = FixedNumber.PI_OVER_2.divide(3L);
      TWO_PI = FixedNumber.PI.multiply(2L);
   }
}
