// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: no newer version is ever
// offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /**
     * There is no update server, so the running version is always the latest and nothing is shown.
     */
    public static void update(Context context) {
    }
}
