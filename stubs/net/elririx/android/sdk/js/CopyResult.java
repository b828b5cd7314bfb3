// Stand-in for the ad SDK's host-call result.
package net.elririx.android.sdk.js;

public enum CopyResult {
	Success, UnSupport, Failed
}
