// Stand-in for the browser engine's debug output: prints to standard error.
package ice.debug;

public final class Debug {

	public static void p(String text) {
		System.err.println(text);
	}

	public static void ex(Throwable t) {
		t.printStackTrace();
	}
}
