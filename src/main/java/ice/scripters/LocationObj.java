/*
 * Exposes a window's current location to scripts as URL parts and navigation calls. Each getter
 * reads the view's location URL afresh, and assignments to href or pathname, as well as replace
 * and reload, all go through window.setLocation. toDynamicId turns a member name into a masked
 * field or method id, and the three public dispatchers branch on that mask before handing
 * unmatched names to DynamicObject.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.net.URL;

public final class LocationObj extends DynamicObject {

	final WindowObj window;

	LocationObj(WindowObj w) {
		this.window = w;
	}

	private URL get_url() {
		return window.theView.getLocationURL();
	}

	/**
	 * For a ref of top this returns "#top"; a URL without a ref gives an empty string, and no URL
	 * at all gives null.
	 */
	private String getHash() {
		URL u = get_url();
		if (u == null)
			return null;
		String s = u.getRef();
		return (s == null) ? "" : "#" + s;
	}

	private int getPort() {
		URL u = get_url();
		if (u == null)
			return -1;
		return u.getPort();
	}

	/**
	 * URL.getPort is -1 when the URL names no port, so the suffix is added only for an explicit
	 * one, e.g. host h with port 8080 gives "h:8080".
	 */
	private String getHost() {

		URL u = get_url();
		if (u == null)
			return null;
		String host = u.getHost();
		int pn = u.getPort();
		if (pn > 0)
			host = host + ":" + pn;
		return host;
	}

	private String getHostname() {
		URL u = get_url();
		if (u == null)
			return null;
		return u.getHost();
	}

	/**
	 * Unlike the other getters, a missing URL yields an empty string here, which toString and
	 * reload then use as well.
	 */
	private String getHref() {
		URL u = get_url();
		if (u == null)
			return "";
		return u.toString();
	}

	private String getPathname() {
		URL u = get_url();
		if (u == null)
			return null;
		// The file part holds path and query together; for /a/b?x=1 the path is /a/b, while
		// getSearch below keeps ?x=1 with its question mark, or "" when there is no query.
		String file = u.getFile();
		int n = file.indexOf('?');
		if (n >= 0)
			file = file.substring(0, n);
		return file;
	}

	private String getProtocol() {
		URL u = get_url();
		if (u == null)
			return null;
		String proto = u.getProtocol();
		// A colon is appended, so protocol http reads as "http:".
		return proto + ":";
	}

	private String getSearch() {
		URL u = get_url();
		if (u == null)
			return null;
		String file = u.getFile();
		int n = file.indexOf('?');
		String search = "";
		if (n >= 0)
			search = file.substring(n);
		return search;
	}

	private void setLocation(String href) {
		window.setLocation(href);
	}

	private static final int FieldOnly_mask = 0x8000;
	private static final int MethodOnly_mask = 0x4000;
	
	private static final int FieldOnly_hash = 1;
	private static final int FieldOnly_host = 2;
	private static final int FieldOnly_href = 3;
	private static final int FieldOnly_hostname = 4;
	private static final int FieldOnly_pathname = 5;
	private static final int FieldOnly_port = 6;
	private static final int FieldOnly_protocol = 7;
	private static final int FieldOnly_search = 8;
	
	private static final int Method_replace = 1;
	private static final int Method_reload = 2;

	public void replace(String href) {
		setLocation(href);
	}

	/**
	 * Reload navigates again to the href as read at call time.
	 */
	public void reload() {
		setLocation(getHref());
	}

	public String toString() {
		return getHref();
	}

	public Object execDynamicMethod(final String name, final Object[] args, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return execDynamicMethod((dynid & ~MethodOnly_mask), args, denv);
		return super.execDynamicMethod(name,args,denv);
	}
	
	public Object getDynamicValue(final String name, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return denv.wrapMethod(this, name);
		if (0 != (dynid & FieldOnly_mask)) return getDynamicValue(dynid & ~FieldOnly_mask);
		return super.getDynamicValue(name,denv);
	}
	
	public int setDynamicValue(final String name, final Object value, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return 2;
		if (0 != (dynid & FieldOnly_mask)) return setDynamicValue((dynid & ~FieldOnly_mask), value, denv);
		return super.setDynamicValue(name,value,denv);
	}
	
	private Object getDynamicValue(final int dynid){
		switch(dynid){
			case FieldOnly_hash : {return getHash();}
			case FieldOnly_host		: {return getHost();}
			case FieldOnly_href		: {return getHref();}
			case FieldOnly_hostname	: {return getHostname();}
			case FieldOnly_pathname	: {return getPathname();}
			// The port is boxed only when positive; with no explicit port, or no URL where getPort
			// gives -1, scripts read an empty string.
			case FieldOnly_port	: {
					final int np = getPort();
					if (np > 0) return DynEnv.wrapInt(np);
					return "";
				}
			case FieldOnly_protocol	: {return getProtocol();}
			case FieldOnly_search	: {return getSearch();}
			default : {
				break;
			}
		}
		return null;
	}
	
	private int setDynamicValue(final int dynid, final Object value, final DynEnv denv) {
		switch(dynid){
			// Assigning href or pathname both pass the converted string whole to setLocation and
			// return 1; every other field returns 2 with no change.
			case FieldOnly_href : 
			case FieldOnly_pathname	: {
					String s = denv.toStr(value);					
					setLocation(s);					
					return 1;
				}
			default : {
				break;
			}
		}
		return 2;
	}
	
	private Object execDynamicMethod(final int dynid, final Object[] args, final DynEnv denv) {
		switch(dynid){
			
			case Method_reload : {reload(); break;}
			// replace reads args[0], so it needs at least one argument; its string form becomes
			// the new location.
			case Method_replace : {replace(denv.toStr(args[0])); break;}
			
			default : {
				break;
			}
		}
		return VOID_MARK;
	}

	// Maps a member name to its id; method ids carry MethodOnly_mask, field ids FieldOnly_mask.
	static private int toDynamicId(String name) {

		int dynid = 0;
		String match = null;

		// For length 4, a second letter o with first letter h or p gives host or port, a second
		// letter a gives hash, and anything else is tried as href, with the final equals
		// discarding any mismatch.
		switch (name.length()) {
			case 4: {
				final char c = name.charAt(1);
				if(c=='o') {final char d=name.charAt(0); 
						if(d=='h') {//host
							match = "host";
							dynid = (FieldOnly_host|FieldOnly_mask);
						} else if(d=='p') {// port
							match = "port";
							dynid = (FieldOnly_port|FieldOnly_mask);
						}
					} else if(c=='a') {// hash
						match = "hash";
						dynid = (FieldOnly_hash|FieldOnly_mask);
					} else {// href
						match = "href";
						dynid = (FieldOnly_href|FieldOnly_mask);
					}
				break;
			}
			case 6 : {
				if('r'==(name.charAt(0)))  {// reload
					match = "reload";
					dynid = (Method_reload|MethodOnly_mask);
				} else {// search 
					match = "search"; 
					dynid = (FieldOnly_search|FieldOnly_mask);
				}
				break;
			}
			case 7 : {//replace
				match = "replace";
				dynid = (Method_replace|MethodOnly_mask);
				break;
			}
			// The second letter splits hostname (o) from protocol (r); every other 8-letter name
			// is tested against pathname.
			case 8 : {final char d=name.charAt(1);if(d=='o') {
					match = "hostname";
					dynid = (FieldOnly_hostname|FieldOnly_mask);
				} else if(d=='r') {//protocol
					match = "protocol";
					dynid = (FieldOnly_protocol|FieldOnly_mask);
				} else { match = "pathname"; 
					dynid = (FieldOnly_pathname|FieldOnly_mask);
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
