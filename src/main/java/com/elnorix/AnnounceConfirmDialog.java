/*
 * Changes only the layout and the button ids; all click routing and both document links come from
 * AnnounceDialog2.
 */
package com.elnorix;

import android.app.Activity;

/**
 * 拒绝隐私弹窗后的二次确认：返回（回到隐私弹窗，确认监听）/ 退出游戏（拒绝监听）.
 */
public class AnnounceConfirmDialog extends AnnounceDialog2 {

    public AnnounceConfirmDialog(Activity activity) {
        super(activity, "elnorix_announce_confirm_dialog", "elnorix_announce_back", "elnorix_announce_exit");
    }
}
