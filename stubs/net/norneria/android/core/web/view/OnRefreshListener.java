// Stand-in for the mall SDK's pull-to-refresh listener.
package net.norneria.android.core.web.view;

public interface OnRefreshListener {
	void onRefresh();
}
