/*
 * Supplies the browser identity, locale, platform and plugin facts that scripts read from a
 * navigator object. Name and version come from BrowserServices system properties with built-in
 * fallbacks, and the user agent is built from the code name and that version. Reads and calls are
 * resolved by toDynamicId into masked ids and dispatched by the private int overloads; names it
 * does not know reach DynamicObject. No field here accepts assignment.
 */
package ice.scripters;

import com.dassault_systemes.catweb.tools.browser.BrowserServices;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.util.Locale;

public final class NavigatorObj extends DynamicObject {

	/**
	 * Returned by getAppName only when the ice.browser.appName property is null.
	 */
	private static final String defaultAppName = "Microsoft Internet Explorer";

	/**
	 * Fallback for appVersion when ice.browser.appVersion is absent; it also forms the tail of the
	 * default user agent.
	 */
	private static final String defaultAppVersion =
		"5.0 (compatible; MSIE 4.0; MSIE 5.0; ICEBrowser; compatible; Netscape; Win98; I)";

	/**
	 * Created on the first read of plugins or mimeTypes and reused afterwards.
	 */
	private PluginList pluginList = null;

	private String getAppCodeName() {
		return "Mozilla";
	}

	private String getAppName() {
		
		String s = BrowserServices.get().getSystemProperty("ice.browser.appName");
		if (s == null)
			s = defaultAppName;
		return s;
	}

	private String getAppVersion() {
		
		String ver = BrowserServices.get().getSystemProperty("ice.browser.appVersion");
		if (ver == null)
			ver = defaultAppVersion;
		return ver;
	}

	private String getAppMinorVersion() {return "0";}

	/**
	 * browserLanguage and language share one value, the default locale's toString, an underscore
	 * form such as en_US.
	 */
	private String getBrowserLanguage() {return getLanguage();}

	private boolean getCookieEnabled() {return true;}

	private String getLanguage() {return Locale.getDefault().toString();}

	/**
	 * mimeTypes and plugins hand back the very same PluginList instance.
	 */
	private Object getMimeTypes() {return getPlugins();}

	/**
	 * Joins the os.name, os.version and os.arch system properties with single spaces.
	 */
	private String getPlatform() {
		StringBuffer sb = new StringBuffer();
		synchronized (sb) {
			sb.append(System.getProperty("os.name"));
			sb.append(' ');
			sb.append(System.getProperty("os.version"));
			sb.append(' ');
			sb.append(System.getProperty("os.arch"));
			return sb.toString();
		}
	}

	private Object getPlugins() {
		if (pluginList == null)
			pluginList = new PluginList();
		return pluginList;
	}
	
	/**
	 * The result is "Mozilla/" followed by getAppVersion, so with no property set it ends in the
	 * default version string.
	 */
	public String getUserAgent() {
		return getAppCodeName() + '/' + getAppVersion();
	}

	private static final int FieldOnly_mask = 0x8000;
	private static final int MethodOnly_mask = 0x4000;
	
	private static final int FieldOnly_appCodeName = 1;
	private static final int FieldOnly_appName = 2;
	private static final int FieldOnly_appVersion = 3;
	private static final int FieldOnly_appMinorVersion = 4;
	private static final int FieldOnly_browserLanguage = 5;
	private static final int FieldOnly_cookieEnabled = 6;
	private static final int FieldOnly_language = 7;
	private static final int FieldOnly_mimeTypes = 8;
	private static final int FieldOnly_platform = 9;
	private static final int FieldOnly_plugins = 10;
	private static final int FieldOnly_userAgent = 11;
	
	private static final int Method_javaEnabled = 1;
	private static final int Method_preference = 2;
	private static final int Method_taintEnabled = 3;
	
	public Object execDynamicMethod(final String name, final Object[] args, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return execDynamicMethod((dynid & ~MethodOnly_mask), args, denv);
		return super.execDynamicMethod(name,args,denv);
	}
	
	public Object getDynamicValue(final String name, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		// A method name read as a property returns a callable wrapper from denv instead of running
		// the method.
		if (0 != (dynid & MethodOnly_mask)) return denv.wrapMethod(this, name);
		if (0 != (dynid & FieldOnly_mask)) return getDynamicValue(dynid & ~FieldOnly_mask);
		return super.getDynamicValue(name,denv);
	}
	
	public int setDynamicValue(final String name, final Object value, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		// Methods and fields alike refuse assignment with 2, since the int overload below returns
		// 2 for every id.
		if (0 != (dynid & MethodOnly_mask)) return 2;
		if (0 != (dynid & FieldOnly_mask)) return setDynamicValue((dynid & ~FieldOnly_mask), value, denv);
		return super.setDynamicValue(name,value,denv);
	}
	
	private Object getDynamicValue(final int dynid){
		switch(dynid){
			case FieldOnly_appCodeName	: {return getAppCodeName();}
			case FieldOnly_appName		: {return getAppName();}
			case FieldOnly_appVersion	: {return getAppVersion();}
			case FieldOnly_appMinorVersion	: {return getAppMinorVersion();}
			case FieldOnly_browserLanguage		: {return getBrowserLanguage();}
			// The boolean is boxed to Boolean.TRUE or Boolean.FALSE before it is returned.
			case FieldOnly_cookieEnabled	: {final boolean b = getCookieEnabled();return b?Boolean.TRUE:Boolean.FALSE;}
			case FieldOnly_language		: {return getLanguage();}
			case FieldOnly_mimeTypes				: {return getMimeTypes();}
			case FieldOnly_platform		: {return getPlatform();}
			case FieldOnly_plugins					: {return getPlugins();}
			case FieldOnly_userAgent		: {return getUserAgent();}
			default : {
				break;
			}
		}
		return null;
	}
	
	private int setDynamicValue(final int dynid, final Object value, final DynEnv denv) {
		return 2;
	}
	
	/**
	 * The three methods ignore their arguments and return constants: TRUE for javaEnabled, FALSE
	 * for taintEnabled and a fixed string for preference.
	 */
	private Object execDynamicMethod(final int dynid, final Object[] args, final DynEnv denv) {
		switch(dynid){
			
			case Method_javaEnabled : { return Boolean.TRUE; }
			case Method_preference : {return "[NOT_IMPLEMENTED]";}
			case Method_taintEnabled : {return Boolean.FALSE;}
			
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

		// Each length holds at most two candidates, split by the first letter; lengths 12 and 13
		// hold one name each, so no letter is checked and only the final equals guards them, e.g.
		// "cookieEnabled" passes while any other 13-letter name returns 0.
		switch (name.length()) {
			case 7: {
				final char c = name.charAt(0);
				if (c == 'a') {
					match = "appName";
					dynid = (FieldOnly_appName|FieldOnly_mask);
				} else if (c == 'p') {
					match = "plugins";
					dynid = (FieldOnly_plugins|FieldOnly_mask);
				}
				break;
			}
			case 8 : {final char c = name.charAt(0); if(c=='l') {
					match = "language";
					dynid = (FieldOnly_language|FieldOnly_mask);
				} else if(c=='p') { 
					match = "platform";
					dynid = (FieldOnly_platform|FieldOnly_mask);
				}
				break;
			}
			case 9 : {final char c = name.charAt(0); if(c=='m') {
					match = "mimeTypes";
					dynid = (FieldOnly_mimeTypes|FieldOnly_mask);
				} else if(c=='u'){
					match = "userAgent";
					dynid = (FieldOnly_userAgent|FieldOnly_mask);
				}
				break;
			}
			case 10 : {final char c = name.charAt(0); if(c=='a') {
					match = "appVersion";
					dynid = (FieldOnly_appVersion|FieldOnly_mask);
				} else if(c=='p'){
					match = "preference";
					dynid = (Method_preference|MethodOnly_mask);
				}
				break;
			}
			case 11 : {final char c = name.charAt(0); if(c=='a') {
					match = "appCodeName";
					dynid = (FieldOnly_appCodeName|FieldOnly_mask);
				} else if(c=='j'){
					match = "javaEnabled";
					dynid = (Method_javaEnabled|MethodOnly_mask);
				}
				break;
			}
			case 12 : {
					match = "taintEnabled";
					dynid = (Method_taintEnabled|MethodOnly_mask);
				break;
			}
			case 13 : {
					match = "cookieEnabled";
					dynid = (FieldOnly_cookieEnabled|FieldOnly_mask);
				break;
			}
			case 15 : {final char c = name.charAt(0); if(c=='a') {
					match = "appMinorVersion";
					dynid = (FieldOnly_appMinorVersion|FieldOnly_mask);
				} else if(c=='b') {
					match = "browserLanguage";
					dynid = (FieldOnly_browserLanguage|FieldOnly_mask);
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
