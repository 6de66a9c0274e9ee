/*
 * Presents a plugin list that is always empty: length 0, null for indexed and named lookups, and a
 * refresh method that scripts can read as a property or call.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;

final class PluginList extends DynamicList {
	protected int getLength() {
		return 0;
	}

	protected Object script_item(int n) {
		return null;
	}

	protected Object script_namedItem(String name) {
		return null;
	}
	
	public void refresh(boolean replace) {
	}

	public String toString() {
		return "[Plugin list: " + getLength() + "]";
	}

	public Object getDynamicValue(final String name, final DynEnv denv) {
		if ("refresh".equals(name)) {
			return denv.wrapMethod(this, name);
		} 
		return super.getDynamicValue(name, denv);
	}

	public Object execDynamicMethod(final String name, final Object[] args, final DynEnv denv) {
		if ("refresh".equals(name)) {
			// The flag comes from the first argument through denv.toBoolean(args, 0), but refresh
			// changes nothing either way.
			refresh(denv.toBoolean(args, 0));
			return DynamicObject.VOID_MARK;
		} 
		return super.execDynamicMethod(name, args, denv);
	}

}
