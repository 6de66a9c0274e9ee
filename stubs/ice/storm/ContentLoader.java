// Stand-in for the browser engine's load request: a URL, or else its location text.
package ice.storm;

import java.net.URL;

public class ContentLoader {

	final String location;

	public ContentLoader(URL url, String postData) {
		this(url, null, postData);
	}

	public ContentLoader(URL url, String location, String postData) {
		this.location = url != null ? url.toString() : location;
	}
}
