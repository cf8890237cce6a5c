/*
 * Holds which of four payment channels the server enables, fetched with getPaySupportChannel and
 * cached as JSON under the app data directory. init queues the request and then reloads the cached
 * file; getChannelMap calls init only while the map is empty.
 */
package com.prilevex.usedcar.bean;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.fenteno.common.util.FileUtil;
import org.json.JSONObject;

public class PayChannel implements Serializable{
	
	public static final String ALIPAY_CHANNEL = "alipay";
	public static final String BFB_CHANNEL = "bfb";
	public static final String UPMP_CHANNEL = "upacp";
	public static final String WX_CHANNEL = "wx";
	
	private static Map<String,Boolean> channelMap = new HashMap<String,Boolean>();
	private static File file = new File(AppConstances.APP_DATA+"paychannels");
	
	public static void init(){
		HttpClient.getPaySupportChannel(new HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				loadData(response);
				FileUtil.createFile(file);
				FileUtil.writeFile(response.toString().getBytes(), file);
			}
			
			@Override
			public void onFail(VolleyError error) {}
		});
		if(file.exists()){
			byte[] datas = FileUtil.readFile(file); 
			String jsonString = new String(datas);
			try {
				loadData(new JSONObject(jsonString));
			} catch (Exception e) {}
		}
	}
	
	public static Map<String,Boolean> getChannelMap(){
		if(channelMap.size()==0){
			init();
		}
		return channelMap;
	}
	
	private static void loadData(JSONObject response){
		try {
			JSONObject data = response.getJSONObject("data");
			// Each name gets an entry every time a data object parses, and a missing key counts as
			// false; a later load overwrites earlier values. If the response has no data object,
			// the exception is swallowed and the map keeps its entries.
			String[] channelNames = {"alipay","wx","upacp","bfb"};
			for(String channelName : channelNames){
				boolean enabled = data.optBoolean(channelName, false);
				channelMap.put(channelName, enabled);
			}
		} catch (Exception e) {}
	}
}
