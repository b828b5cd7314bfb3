// Stand-in for the ad SDK's cache-entry contract.
package net.elririx.android.cache.base;

public interface Cacheable {
	String getCacheKey();

	long getValidCacheTime_ms();

	boolean deserialize(String text);

	String serialize();
}
