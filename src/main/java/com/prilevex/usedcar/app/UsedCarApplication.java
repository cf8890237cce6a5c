/*
 * Sets up the HTTP client, IM engine and image loader at process start, and keeps a static
 * self-reference through which static code reaches the context and private preferences.
 */
package com.prilevex.usedcar.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.prilevex.usedcar.bean.AppConstances;
import com.prilevex.usedcar.remote.HttpClient;

import org.fenteno.common.util.CommonImageLoader;

public class UsedCarApplication extends Application {
	
	private static Application application;
	
	@Override
	public void onCreate() {
		super.onCreate();
		HttpClient.init(this);
		application = this;
		initWukongIM();
		CommonImageLoader.init(AppConstances.APP_DATA + "volley/cache", AppConstances.PACKAGE_NAME);
	}
	
	private void initWukongIM(){
		IMEngine.setUserAvailable(false);
		IMEngine.launch(this);
		IMEngine.getIMService(AuthService.class).latestAuthInfo();
	}
	
	public static Application getInstance(){
		return application;
	}
	
	public static SharedPreferences getPreferences(){
		// Dereferences the static field, so calling this before onCreate has set it throws a
		// NullPointerException.
		return application.getSharedPreferences(AppConstances.PACKAGE_NAME, Context.MODE_PRIVATE);
	}
}
