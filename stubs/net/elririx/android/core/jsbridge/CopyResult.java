// Stand-in for the ad SDK core's host-call result.
package net.elririx.android.core.jsbridge;

public enum CopyResult {
	Success, UnSupport, Failed
}
