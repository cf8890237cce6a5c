/*
 * Keeps a static list of areas parsed from the getAreas response and cached as JSON under the app
 * data directory. init queues the request and then reloads the cached file; on success the list is
 * rebuilt and the file rewritten. getList calls init only while the list is empty and returns the
 * same shared list, which may still be empty until data arrives.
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

public class Areas {
	private static final List<NameValues> list = new ArrayList<NameValues>();
	private static File file = new File(AppConstances.APP_DATA+"areas");
	
	public static void init(){
		HttpClient.getAreas(new HttpCallback() {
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
				nameValues.setDesc(data.getString("description"));
				if("其它".equals(nameValues.getDesc())){
					commonNameValues.add(nameValues);
				}else{
					list.add(nameValues);
				}
			}
			// Entries described as "其它" were kept aside, so after this stable sort by description
			// they can be put in front of all other groups.
			Collections.sort(list, new Comparator<NameValues>() {
				@Override
				public int compare(NameValues lhs, NameValues rhs) {
					return lhs.getDesc().compareTo(rhs.getDesc());
				}
			});
			if(commonNameValues != null && commonNameValues.size() > 0){
				list.addAll(0, commonNameValues);
			}
			// Inserts a header, whose id and price are "0" and whose name is the description,
			// before the first entry of each description; for descriptions B, A, A plus one "其它"
			// this yields H其它, 其它, HA, A, A, HB, B.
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
