// Stand-in for the mall SDK's configuration: no fallback page is configured.
package net.norneria.android.ecom.config;

public class EcomConfig {
	public static class Page {
		private final String url;

		Page(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static Page fallbackPage = new Page(null);
}
