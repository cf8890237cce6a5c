// Stand-in for the Ping++ one-page pay SDK's com.pingplusplus.libone.PayActivity: no pay channel
// can be reached, so every bill comes back unpaid.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Pay page. Takes the extras "bill" and "url" and always answers request 100 with result 101 and
 * a "result" of "cancel".
 */
public class PayActivity extends Activity {

    public static boolean SHOW_CHANNEL_WECHAT;
    public static boolean SHOW_CHANNEL_UPMP;
    public static boolean SHOW_CHANNEL_BFB;
    public static boolean SHOW_CHANNEL_ALIPAY;
    /** In milliseconds. */
    public static int CONNECT_TIMEOUT;
    /** In milliseconds. */
    public static int READ_TIMEOUT;

    public static void CallPayActivity(Activity activity, String bill, String url) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("bill", bill);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("result", "cancel");
        setResult(101, data);
        finish();
    }
}
