/*
 * Runs on some executor or handler and hands the shared static GameParamInfo.instance to the
 * listener of the info object it was built with, logging any Throwable.
 */
package net.quavavel.android;

import net.elririx.android.common.log.Logger;

class GameParamTask implements Runnable {
    final GameParamInfo gameParamInfo;

    GameParamTask(GameParamInfo gameParamInfo) {
        this.gameParamInfo = gameParamInfo;
    }

    @Override
    public void run() {
        try {
            gameParamInfo.listener.onResult(GameParamInfo.instance);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
