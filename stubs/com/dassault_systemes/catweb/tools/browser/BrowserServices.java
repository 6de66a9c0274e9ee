// Stand-in for the portal application's browser services: reads Java system properties.
package com.dassault_systemes.catweb.tools.browser;

public class BrowserServices {

	public static BrowserServices get() {
		return new BrowserServices();
	}

	public String getSystemProperty(String name) {
		return System.getProperty(name);
	}
}
