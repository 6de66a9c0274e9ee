/*
 * Gives scripts a history object over the back history of one window's view, keyed by the view's
 * id. Length and indexed items query the history manager again on each call rather than holding a
 * copy. The names back, forward and go resolve through toDynamicId to method ids: reading one
 * returns a wrapped method, and calling one routes through historyGo, which moves the history
 * manager one step per loop pass.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;
import ice.storm.HistoryManager;

public class HistoryObj extends DynamicList {

	final WindowObj window;

	public HistoryObj(WindowObj w) {
		this.window = w;
	}

	public int getLength() {

		String[] strings = window.storm.getHistoryManager().getBackHistory(window.theView.getId());
		if (strings != null) {
			return strings.length;
		} else {
			return 0;
		}
	}

	protected Object script_item(int n) {

		String[] strings = window.storm.getHistoryManager().getBackHistory(window.theView.getId());

		// A null history counts as empty; an index past the last entry, e.g. 3 on a list of 3,
		// also yields null.
		if (strings == null) {
			return null;
		} else if (n > strings.length - 1) {
			return null;
		} else {
			return strings[n];
		}
	}

	protected Object script_namedItem(String name) {
		return null;
	}

	void historyGo(int n) {

		HistoryManager h = window.storm.getHistoryManager();

		String wid = window.theView.getId();

		// Each pass moves one step, so n = 3 calls goForward three times and n = -2 counts i down
		// through 0 and -1 to call goBack twice; n = 0 does nothing.
		if (n > 0) {
			for (int i = 0; i != n; i++)
				h.goForward(wid);
		} else if (n < 0) {
			for (int i = 0; i != n; i--)
				h.goBack(wid);
		}
	}

	private void script_back(Object[] args, DynEnv denv) {
		// With no argument the step count defaults to 1; it is negated so historyGo walks
		// backwards.
		int n = (args.length == 0) ? 1 : denv.toInt(args[0]);
		historyGo(-n);
	}

	private void script_forward(Object[] args, DynEnv denv) {
		int n = (args.length == 0) ? 1 : denv.toInt(args[0]);
		historyGo(n);
	}

	private void script_go(Object[] args, DynEnv denv) {
		// There is no default here: the count comes from denv.toInt(args, 0), and a count of 0
		// leaves the history where it is.
		int n = denv.toInt(args, 0);
		historyGo(n);
	}

	private static final int FieldOnly_mask = 0x8000;
	private static final int MethodOnly_mask = 0x4000;

	private static final int Method_back = 1;
	private static final int Method_forward = 2;
	private static final int Method_go = 3;

	public Object execDynamicMethod(
		final String name,
		final Object[] args,
		final DynEnv denv) {

		final int dynid = toDynamicId(name);
		// Only ids carrying MethodOnly_mask run here; the mask is stripped so the switch below
		// sees Method_back, Method_forward or Method_go, and other names fall to DynamicList.
		if (0 != (dynid & MethodOnly_mask))
			return execDynamicMethod((dynid & ~MethodOnly_mask), args, denv);

		return super.execDynamicMethod(name, args, denv);
	}

	public Object getDynamicValue(final String name, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask))
			return denv.wrapMethod(this, name);
		if (0 != (dynid & FieldOnly_mask))
			return getDynamicValue(dynid & ~FieldOnly_mask);

		return super.getDynamicValue(name, denv);
	}

	public int setDynamicValue(
		final String name,
		final Object value,
		final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask))
			return 2;
		if (0 != (dynid & FieldOnly_mask))
			return setDynamicValue((dynid & ~FieldOnly_mask), value, denv);

		return super.setDynamicValue(name, value, denv);
	}

	private Object getDynamicValue(final int dynid) {
		return null;
	}

	private int setDynamicValue(
		final int dynid,
		final Object value,
		final DynEnv denv) {
		return 2;
	}

	private Object execDynamicMethod(
		final int dynid,
		final Object[] args,
		final DynEnv denv) {
		switch (dynid) {
			case Method_back :
				{
					script_back(args, denv);
					break;
				}
			case Method_forward :
				{
					script_forward(args, denv);
					break;
				}
			case Method_go :
				{
					script_go(args, denv);
					break;
				}
			default :
				{
					break;
				}
		}
		// Every call, matched or not, returns VOID_MARK, so scripts get no value back from back,
		// forward or go.
		return VOID_MARK;
	}

	// Maps a member name to its id; method ids carry MethodOnly_mask, field ids FieldOnly_mask.
	private static int toDynamicId(String name) {

		int dynid = 0;
		String match = null;

		// The length picks one candidate name, a single character settles it, and the final equals
		// rejects look-alikes, e.g. "gx" picks candidate "go" but fails the comparison and gives
		// 0.
		switch (name.length()) {
			case 2 : {
					match = "go";
					dynid = (Method_go | MethodOnly_mask);

					break;
				}
			case 4 : {
					char c = name.charAt(0);
					if (c == 'b') {
						match = "back";
						dynid = (Method_back | MethodOnly_mask);
					}
					break;
				}
			case 7 : {
					char c = name.charAt(1);
					if (c == 'o') {
						match = "forward";
						dynid = (Method_forward | MethodOnly_mask);
					}
					break;
				}
			default :
				{
					break;
				}
		}
		return ((match!=null) && match.equals(name)) ? dynid : 0;
	}

}
