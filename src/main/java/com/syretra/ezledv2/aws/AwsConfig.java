/*
 * Keeps app-wide AWS login and IoT connection flags in one shared static instance, which stays
 * null until newInstance creates it.
 */
package com.syretra.ezledv2.aws;

import android.content.Context;

import com.syretra.ezledv2.util.Debug;

public class AwsConfig {
	
	private Context appContext=null;
	/**
	 * Each newInstance call replaces this, and flags set on the old object are lost.
	 */
	public static AwsConfig instance;
	private boolean isAwsLogin=false;
	private boolean isIotConnected=false;
	
	
	public AwsConfig(Context context){
		this.appContext=context;
		
	}
	
	
	public static AwsConfig newInstance(Context context){

		instance=new AwsConfig(context);
		return instance;
	}
	
	
	/**
	 * Returns null if newInstance was never called.
	 */
	public static AwsConfig getInstance(){
		return instance;
	}
	
	public boolean isAwsLogin() {
		return isAwsLogin;
	}

	public void setAwsLogin(boolean isAwsLogin) {
		Debug.log(""+isAwsLogin);
		this.isAwsLogin = isAwsLogin;
	}
	
	/*use for judging user is Iot connected or not*/
	
	public boolean isIotConnected() {
		return isIotConnected;
	}

	public void setIotConnected(boolean isIotConnected) {
		this.isIotConnected = isIotConnected;
	}
}
