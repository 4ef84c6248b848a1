/*
 * Receives a dispatch worker's outcome, either success with the result object and the callback
 * that produced it or failure as a PlayError, plus hooks for URL, id and definition updates.
 */
package com.lecloud.dispatcher.callback.controller;

import com.lecloud.base.net.BaseHttpData;
import com.lecloud.entity.event.PlayError;

public abstract interface WorkerListener {
	public abstract void onWorkSuccess(Object object, BaseHttpData callBack);

	public abstract void onWorkFail(PlayError error);

	public abstract void refreshMediaInfo();

	public abstract void onStartRequestCdn(String url);

	public abstract void onStartCdeUrl(String url);

	public abstract void setArkId(String arkId);

	public abstract void getUrlSuceeful(String url);

	public abstract void setDefaultDefinition(String defaultDef);
}
