package com.syretra.ezledv2.aws;

public interface CloudCallback {
	
	public void onDataUpdated();
	/**
	 * Called after an authorization failure has started a session refresh; source says which
	 * manager asked: 0 for DeviceManagerForCloud, 1 for DeviceManagerCheckingForCloud.
	 */
	public void onTokenupdate(int source);
	public void onSyncUpdate();
	
	public void onLastServer();
	public void onLastLocal();

}
