/*
 * Keeps a static list of insurance items fetched with getInsurances and cached as JSON under the
 * app data directory. init queues the request and then reloads the cached file; success rebuilds
 * the list and rewrites the file. Descriptions are split into a group key and an extra part, and
 * entries in the "常用" group are placed before the sorted groups, each group led by a header entry.
 */
package com.prilevex.usedcar.bean;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenteno.common.util.FileUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class Insurances {
	private static final List<NameValues> list = new ArrayList<NameValues>();
	private static File file = new File(AppConstances.APP_DATA+"insurances");
	
	public static void init(){
		HttpClient.getInsurances(new HttpCallback() {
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
	
	public static List<NameValues> getList(){
		if(list.size() == 0){
			init();
		}
		return list;
	}
	
	/** json格式解析 */
	private static void loadData(JSONObject response){
		try {
			JSONArray datas = response.getJSONArray("data");
			int length = datas.length();
			if(length == 0){
				return;
			}
			list.clear();
			List<NameValues> commonNameValues = new ArrayList<NameValues>();
			for(int index=0; index<length; index++) {
				JSONObject data = datas.getJSONObject(index);
				NameValues nameValues = new NameValues();
				nameValues.setId(data.getString("productId"));
				nameValues.setName(data.getString("name"));
				nameValues.setPrice(data.getString("price"));
				// The text before the first hyphen becomes the description and the rest, rejoined
				// with hyphens, the extra value: "A-x-y" gives "A" and "x-y". split drops trailing
				// empty parts, so "A-" sets no extra value.
				String[] values = data.getString("description").split("\\-");
				nameValues.setDesc(values[0]);
				if(values.length > 1){
					StringBuilder builder = new StringBuilder(values[1]);
					for(int n=2; n<values.length; n++){
						builder.append("-").append(values[n]);
					}
					nameValues.setExt(builder.toString());
				}
				if("常用".equals(nameValues.getDesc())){
					commonNameValues.add(nameValues);
				}else{
					list.add(nameValues);
				}
			}
			// Collections.sort is stable, so entries with the same description keep their server
			// order.
			Collections.sort(list, new Comparator<NameValues>() {
				@Override
				public int compare(NameValues lhs, NameValues rhs) {
					return lhs.getDesc().compareTo(rhs.getDesc());
				}
			});
			if(commonNameValues != null && commonNameValues.size() > 0){
				list.addAll(0, commonNameValues);
			}
			// Headers carry id and price "0" and the description as name; one is inserted before
			// the first entry of each description, including the "常用" group at the front.
			Map<String, String> charMap = new HashMap<String, String>();
			for(int index=0; index<list.size(); index++){
				NameValues nameValues = list.get(index);
				String charDesc = nameValues.getDesc();
				if(charMap.get(charDesc) == null){
					NameValues nameValuesDesc = new NameValues();
					nameValuesDesc.setId("0");
					nameValuesDesc.setName(charDesc);
					nameValuesDesc.setDesc(charDesc);
					nameValuesDesc.setPrice("0");
					list.add(index, nameValuesDesc);
					charMap.put(charDesc, charDesc);
				}
			}
		} catch (Exception e) {}
	}
}
