// Stand-in for the browser engine's load request: a URL, or else its location text.
package ice.storm;

import java.net.URL;

public class ContentLoader {

	final URL url;
	final String location;

	public ContentLoader(URL url, String postData) {
		this(url, null, postData);
	}

	public ContentLoader(URL url, String location, String postData) {
		this.url = url;
		this.location = location;
	}

	String getLocation() {
		return url != null ? url.toString() : location;
	}
}
