/*
 * Keeps a static list of booking areas cached as JSON under the app data directory; init queues a
 * getAreas request and then reloads the cached file. On success the server's reply is not parsed:
 * a fixed one-entry JSON object is loaded and written to the cache instead. getList runs init only
 * while the list is empty and returns the same shared list object.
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

public class BookAreas {
	private static final List<NameValues> list = new ArrayList<NameValues>();
	private static File file = new File(AppConstances.APP_DATA+"bookareas");
	
	public static void init(){
		HttpClient.getAreas(new HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String json = "{\"data\":[{\"productId\":0,\"name\":\"广东佛山\",\"description\":\"G\",\"price\":0}]}";
					response = new JSONObject(json);
					loadData(response);
					FileUtil.createFile(file);
					FileUtil.writeFile(response.toString().getBytes(), file);
				} catch (Exception e) {}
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
			for(int index=0; index<length; index++) {
				JSONObject data = datas.getJSONObject(index);
				NameValues nameValues = new NameValues();
				nameValues.setId(data.getString("productId"));
				nameValues.setName(data.getString("name"));
				nameValues.setPrice(data.getString("price"));
				nameValues.setDesc(data.getString("description"));
				list.add(nameValues);
			}
			// Sorted by description so equal descriptions sit together; unlike the area list, no
			// group is moved to the front.
			Collections.sort(list, new Comparator<NameValues>() {
				@Override
				public int compare(NameValues lhs, NameValues rhs) {
					return lhs.getDesc().compareTo(rhs.getDesc());
				}
			});
			// After each header is inserted at index, the loop reaches the entry it displaced,
			// whose description is already in charMap, so each group gets exactly one header; the
			// fixed entry with description G becomes a header G followed by that entry.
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
