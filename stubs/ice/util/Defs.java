// Stand-in for the browser engine's shared constants: the "not found" marker and an empty array.
package ice.util;

public final class Defs {

	public static final Object NOT_FOUND = new Object();

	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
}
