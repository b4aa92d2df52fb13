/*
 * Base subclass that adds a public precision field starting at zero.
 */
package unnamed;

public final class Config extends Base {

	public int precision = 0;

}
