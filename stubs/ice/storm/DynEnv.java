// Stand-in for the browser engine's conversion environment of a scripter.
package ice.storm;

public abstract class DynEnv {

	public abstract Scripter getScripter();

	public abstract Object wrapMethod(DynamicObject dynamic, String name);

	public abstract boolean toBoolean(Object value);

	public abstract double toDouble(Object value);

	public abstract int toInt(Object value);

	public abstract long toPossibleInt(Object value);

	public abstract int checkBound(int i, int lo, int hi);

	public abstract long toLong(Object value);

	public abstract String toStr(Object value);

	public abstract Object toNative(Object value);

	public abstract long toPossibleIndex(Object property);

	public int toInt(Object[] args, int i) {
		return i < args.length ? toInt(args[i]) : 0;
	}

	public String toStr(Object[] args, int i) {
		return i < args.length ? toStr(args[i]) : null;
	}

	public boolean toBoolean(Object[] args, int i) {
		return i < args.length ? toBoolean(args[i]) : false;
	}

	public Object toNative(Object[] args, int i) {
		return i < args.length ? toNative(args[i]) : null;
	}

	public static Object wrapInt(int i) {
		return new Integer(i);
	}

	// The host's thread context fields; the stand-in sets none.
	public static Object getContextFieldOrNull(String name) {
		return null;
	}
}
