// Stand-in for the ad SDK's data codec: it carries no decoder, so encoded data decodes to nothing.
package net.elririx.android.util.codec;

public class DataCodec {
	public static byte[] decode(String data) {
		return null;
	}
}
