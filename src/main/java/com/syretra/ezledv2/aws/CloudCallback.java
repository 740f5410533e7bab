package com.syretra.ezledv2.aws;

public interface CloudCallback {
	
	public void onDataUpdated();
	/**
	 * Receives the next token as an int.
	 */
	public void onTokenupdate(int nextToken);
	public void onSyncUpdate();
	
	public void onLastServer();
	public void onLastLocal();

}
