/*
 * Supplies the dynamic-object layer with ECMAScript conversions built on Rhino's ScriptRuntime and
 * sends method wrapping back to the scripter; conversions that cannot produce the requested
 * integer type throw an ecma error naming the value and the target.
 */
package ice.scripters.js;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Scripter;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Wrapper;

class EcmaEnv extends DynEnv {

	final TheScripter scripter;

	EcmaEnv(TheScripter the_scripter) {
		this.scripter = the_scripter;
	}

	public Scripter getScripter() {
		return scripter;
	}

	public Object wrapMethod(DynamicObject dynamic, String name) {
		return scripter.wrapDynamicMethod(dynamic, name);
	}

	public boolean toBoolean(Object value) {
		return ScriptRuntime.toBoolean(value);
	}

	public double toDouble(Object value) {
		return ScriptRuntime.toNumber(value);
	}

	public int toInt(Object value) {
		long l = toPossibleInt(value);
		// toPossibleInt truncates fractions, so 2.5 gives 2; only NaN, infinity or values outside
		// the int range produce -1 and throw.
		if (l >= 0) return (int) l;
		throw TheScripter.ecmaError("msg.conversion.not.allowed", toStr(value),
									"int");
	}

	public long toPossibleInt(Object value) {
		double d = toDouble(value);
		if (d != d || Double.isInfinite(d)) return -1;
		double f = d > 0 ? Math.floor(d) : Math.ceil(d);
		// For example -1 yields 4294967295, which toInt's cast turns back into -1; values beyond
		// the int range clamp on this cast and fail the equality test.
		int i = (int) f;
		// The int is returned as its unsigned 32-bit value.
		return i == f ? i & 0xFFFFFFFFL : -1;
	}

	public int checkBound(int i, int lo, int hi) {
		if (lo <= i && i <= hi) return i;
		throw TheScripter.ecmaError("msg.conversion.not.allowed",
											   Integer.toString(i),
											   "int in [" + lo + "," + hi + "]");
	}

	public long toLong(Object value) {
		double d = toDouble(value);
		if (d == d && !Double.isInfinite(d)) {
			double f = d > 0 ? Math.floor(d) : Math.ceil(d);
			long l = (long) f;
			if (l == f) return l;
		}
		throw TheScripter.ecmaError("msg.conversion.not.allowed", toStr(value),
											   "long");
	}

	public String toStr(Object value) {
		return ScriptRuntime.toString(value);
	}

	public Object toNative(Object obj) {
		if (obj instanceof Wrapper) obj = ((Wrapper) obj).unwrap();
		return obj;
	}

	public long toPossibleIndex(Object property) {
		String s = toStr(property);
		try {
			int i = Integer.parseInt(s);
			// Only the canonical decimal form counts: "7" gives 7, while "07", "+7" and "-3" give
			// -1.
			return (i >= 0 && Integer.toString(i).equals(s)) ? i : -1;
		} catch (NumberFormatException ex) {
			return -1;
		}
	}
}
