/*
 * Passes a url and optional details to the js context's copy-to-browser call and turns the
 * returned CopyResult into a reply code. First the title and icon path from "b" are saved in the
 * name and icon stores under the url. The remaining details go into a ShortcutInfoImpl built with
 * the SDK id and version from the js context. Success gives 0, UnSupport gives 4, and any other
 * result gives 3. A missing js context gives 3, a missing url gives 2, and any throwable gives a
 * null reply.
 */
package net.elririx.android.jsbridge.shortcut;

import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.core.jsbridge.CopyResult;
import net.elririx.android.core.jsbridge.Dispatcher;
import net.elririx.android.core.jsbridge.JsContext;
import net.elririx.android.core.jsbridge.ShortcutIconStore;
import net.elririx.android.core.jsbridge.ShortcutInfo;
import net.elririx.android.core.jsbridge.ShortcutInfoImpl;
import net.elririx.android.core.jsbridge.ShortcutNameStore;
import net.elririx.android.core.jsbridge.handler.BaseArgHandler;

import org.json.JSONObject;

/**
 * Hands a url with its share details to the host's copy-to-browser feature.
 */
public final class CopyBrowserHandler extends BaseArgHandler {

    @Override protected JSONObject toHandler(
            JsContext jsContext, Dispatcher dispatcher, JSONObject json) {
        try {
            if (jsContext == null) {
                return toSimpleCodeJson(3);
            }
            final String url = JsonUtil.optString(json, "a", null);
            if (url == null) {
                return toSimpleCodeJson(2);
            }
            int status;

            JSONObject details = JsonUtil.optJSONObject(json, "b", null);
            String title = JsonUtil.optString(details, "a", null);
            String iconPath = JsonUtil.optString(details, "b", null);
            String desc = JsonUtil.optString(details, "c", null);
            String summary = JsonUtil.optString(details, "d", null);

            String cid = JsonUtil.optString(json, "c", null);

            // Failures while storing are caught here so they never block the copy call. Title and
            // icon path are not set on the ShortcutInfo itself.
            try {
                if (title != null) {
                    ShortcutNameStore.getInstance().put(url, title);
                }
                if (iconPath != null) {
                    ShortcutIconStore.getInstance().put(url, iconPath);
                }
            } catch (Throwable e) {
                // storing title and icon is optional
            }

            ShortcutInfo shortcutInfo = new ShortcutInfoImpl(
                    jsContext.js_SDK_Handler_GetSdkID(),
                    jsContext.js_SDK_Handler_GetSdkVersion());

            shortcutInfo.setDesc(desc);
            shortcutInfo.setSummary(summary);
            shortcutInfo.setUrl(url);
            shortcutInfo.setCid(cid);

            CopyResult result = jsContext.js_SDK_Handler_CopyBrowser(shortcutInfo);
            // A null result makes the enum switch throw, and the outer catch turns that into a
            // null reply.
            switch (result) {
                case Success:
                    status = 0;
                    break;
                case UnSupport:
                    status = 4;
                    break;
                default:
                    status = 3;
                    break;
            }
            return toSimpleCodeJson(status);
        } catch (Throwable t) {
            return null;
        }
    }
}
