// Stand-in for the portal application's URL: any absolute URL, relative specs resolved.
package com.dassault_systemes.catweb.base.net.url;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class PortalURL {

	private final String text;

	public PortalURL(String spec) throws MalformedURLException {
		this(null, spec);
	}

	public PortalURL(URL base, String spec) throws MalformedURLException {
		try {
			URI uri = base == null ? new URI(spec) : base.toURI().resolve(new URI(spec));
			if (!uri.isAbsolute()) throw new MalformedURLException("no scheme: " + spec);
			text = uri.toString();
		} catch (URISyntaxException ex) {
			throw new MalformedURLException(ex.getMessage());
		}
	}

	public String toString() {
		return text;
	}
}
