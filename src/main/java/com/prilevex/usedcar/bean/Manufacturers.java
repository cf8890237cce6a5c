/*
 * Keeps a static list of manufacturers fetched with getManufactures and cached as JSON under the
 * app data directory. init queues the request and then reloads the cached file, and a successful
 * reply rebuilds the list and rewrites the file. getList runs init only while the list is empty
 * and returns the same shared list, which can still be empty when it returns.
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

public class Manufacturers {
	private static final List<NameValues> list = new ArrayList<NameValues>();
	private static File file = new File(AppConstances.APP_DATA+"manufacturers");
	
	public static void init(){
		HttpClient.getManufactures(new HttpCallback() {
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
	
	/** json格式解析 */
	private static void loadData(JSONObject response){
		try {
			JSONArray datas = response.getJSONArray("data");
			int length = datas.length();
			// An empty "data" array, or an entry that fails to parse, leaves the current list
			// untouched.
			if(length == 0){
				return;
			}
			List<NameValues> parsed = new ArrayList<NameValues>();
			for(int index=0; index<length; index++) {
				JSONObject data = datas.getJSONObject(index);
				NameValues nameValues = new NameValues();
				nameValues.setId(data.getString("productId"));
				nameValues.setName(data.getString("name"));
				nameValues.setPrice(data.getString("price"));
				nameValues.setDesc(data.getString("description"));
				parsed.add(nameValues);
			}
			list.clear();
			list.addAll(parsed);
			// Sorting by description keeps equal descriptions together, which the header pass
			// below relies on to emit one header per group.
			Collections.sort(list, new Comparator<NameValues>() {
				@Override
				public int compare(NameValues lhs, NameValues rhs) {
					return lhs.getDesc().compareTo(rhs.getDesc());
				}
			});
			// Each new description gets a header with id and price "0" inserted at its first
			// position; the index then points at the displaced entry, already in charMap, so
			// descriptions B, A give HA, A, HB, B.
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
	
	public static List<NameValues> getList(){
		if(list.size() == 0){
			init();
		}
		return list;
	}
}
