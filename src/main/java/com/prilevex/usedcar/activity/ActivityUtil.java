/*
 * Static helpers that activities call to open screens, start payment, register a push alias and
 * log in to IM. Each goto method builds an explicit Intent for one screen. Only the register
 * screen is started for a result, under REGISTER_REQUEST. Both payment helpers call initPingPay
 * first; it returns the bill string and also sets static channel flags and timeouts on
 * PayActivity, so those values are global and the last call's values apply. The fragment variant
 * starts PayActivity with request code 100, which BookOrderListActivity matches together with
 * result code 101.
 */
package com.prilevex.usedcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.bean.PayChannel;
import com.pingplusplus.libone.PayActivity;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Map;

public class ActivityUtil {
    /**
     * Request code that gotoRegisterActivity passes to startActivityForResult; the calling
     * activity compares it in onActivityResult to recognise the return from registration.
     */
    public static final int REGISTER_REQUEST = 10;
    public static final String APP_USER_ALIAS = "car_user";

    public static void gotoMainActivity(Activity from) {
        Intent intent = new Intent(from, NavigationActivity.class);
        from.startActivity(intent);
    }

    public static void gotoLoginActivity(Activity from) {
        Intent intent = new Intent(from, LoginActivity.class);
        from.startActivity(intent);
    }

    public static void gotoRegisterActivity(Activity from) {
        Intent intent = new Intent(from, RegisterActivity.class);
        from.startActivityForResult(intent, REGISTER_REQUEST);
    }

    public static void gotoForgetActivity(Activity from) {
        Intent intent = new Intent(from, ForgetPasswordActivity.class);
        from.startActivity(intent);
    }

    public static void gotoMyDataActivity(Activity from) {
        Intent intent = new Intent(from, MyDataActivity.class);
        from.startActivity(intent);
    }

    public static void gotoSettingActivity(Activity from) {
        Intent intent = new Intent(from, SettingActivity.class);
        from.startActivity(intent);
    }

    public static void gotoSearchActivity(Activity from) {
        Intent intent = new Intent(from, SearchActivityV3.class);
        from.startActivity(intent);

    }

    /**
     * Registers the alias only when it is non-null and non-blank after trimming: "  13800 " is
     * sent as "13800", while "   " is skipped. Any exception from addAlias is swallowed, so a
     * failed registration is silent.
     */
    public static void addUserAlias(Context context, String alias, String aliasType) {
        if (alias != null) {
            alias = alias.trim();
            if (alias.length() > 0) {
                PushAgent pushAgent = PushAgent.getInstance(context);
                try {
                    pushAgent.addAlias(alias, aliasType);
                } catch (Exception e) {
                }
            }
        }

    }

    /***
     * 在 Activity 中启动支付页面
     **/
    public static void gotoPayActivityInActitivty(Activity from, String orderNo, String amount, String product,String payUrl) {
        // The bill is built first because initPingPay also sets PayActivity's static channel flags
        // and timeouts before the payment screen is launched.
        String bill = initPingPay(orderNo,amount,product);
        PayActivity.CallPayActivity(from, bill, payUrl);
    }

    /**
     * The bill is a single-quoted JSON-like string with amount inserted unquoted, so amount must
     * be numeric text: orderNo "A1", amount "100", product "x" give
     * {'order_no':'A1',amount:100,'display':[{'name':'商品','contents':['x']}]}. The channel map
     * must hold non-null values for wx, upacp, bfb and alipay, or unboxing throws.
     */
    private static String initPingPay(String orderNo,String amount,String product){
        String bill = String
                .format("{'order_no':'%s',amount:%s,'display':[{'name':'商品','contents':['%s']}]}",
                       orderNo,amount,product);

        Map<String, Boolean> channelMap = PayChannel.getChannelMap();
        PayActivity.SHOW_CHANNEL_WECHAT = channelMap.get("wx")
                .booleanValue();
        PayActivity.SHOW_CHANNEL_UPMP = channelMap.get("upacp")
                .booleanValue();
        PayActivity.SHOW_CHANNEL_BFB = channelMap.get("bfb")
                .booleanValue();
        PayActivity.SHOW_CHANNEL_ALIPAY = channelMap.get("alipay")
                .booleanValue();
        // Both timeouts are static and are set to 60000 ms, which is 60 seconds.
        PayActivity.CONNECT_TIMEOUT = 60000;
        PayActivity.READ_TIMEOUT = 60000;
        return bill;
    }

    /***
     * 使用 Fragment.startActivityForResult启动支付页面
     **/
    public static void gotoPayActivityInFragment(Fragment fragment, String orderNo, String amount, String product,String payUrl) {
        String bill = initPingPay(orderNo,amount,product);
        // Unlike the activity variant, this passes bill and url as the extras "bill" and "url" so
        // that the result is delivered to the fragment.
        Intent t = new Intent(fragment.getActivity(), PayActivity.class);
        t.putExtra("bill", bill);
        t.putExtra("url", payUrl);
        // Request code 100 is the value BookOrderListActivity checks, together with result code
        // 101, when the payment screen returns.
        fragment.startActivityForResult(t, 100);
    }

    /**
     * Picks the toast by the local hour: hours 9 through 17 inclusive (9:00 to 17:59) show the
     * working-time tip, and any other hour shows the off-time tip. For example, 17:30 gives hour
     * 17 and the working-time tip, while 18:05 gives the off-time tip.
     */
    public static void showPaySuccessTips(Context context){
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour >=9 && hour<=17){
            Toast.makeText(context, context.getString(R.string.pay_success_working_time_tips),
                    Toast.LENGTH_LONG)
                    .show();
        }else{
            Toast.makeText(context, context.getString(R.string.pay_success_off_time_tips),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static void wukongImLogin(ALoginParam loginParam){
        IMEngine.getIMService(AuthService.class).login(loginParam);
    }
}
