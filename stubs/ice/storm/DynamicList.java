// Stand-in for the browser engine's script collection: length, item(i), namedItem(name).
package ice.storm;

public abstract class DynamicList extends DynamicObject {

	protected abstract int getLength();

	protected abstract Object script_item(int n);

	protected abstract Object script_namedItem(String name);

	public Object getDynamicValue(String name, DynEnv env) {
		if ("length".equals(name)) return DynEnv.wrapInt(getLength());
		if ("item".equals(name) || "namedItem".equals(name)) return env.wrapMethod(this, name);
		return super.getDynamicValue(name, env);
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
		if ("item".equals(name)) return script_item(env.toInt(args, 0));
		if ("namedItem".equals(name)) return script_namedItem(env.toStr(args, 0));
		return super.execDynamicMethod(name, args, env);
	}

	public Object getSlot(int index, DynEnv env) {
		if (index < 0 || index >= getLength()) return super.getSlot(index, env);
		Object item = script_item(index);
		return item == null ? NOT_FOUND : item;
	}

	public Object getSlot(String name, DynEnv env) {
		Object slot = super.getSlot(name, env);
		if (slot != NOT_FOUND) return slot;
		Object item = script_namedItem(name);
		return item == null ? NOT_FOUND : item;
	}
}
