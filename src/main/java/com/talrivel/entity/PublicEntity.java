/*
 * The top-level object that fastjson parses from each server reply seen here. Callers check
 * success before they read entity. Login shows message whether it succeeded or not.
 */
package com.talrivel.entity;

import java.io.Serializable;

/**
 * 服务器返回的数据：是否成功、提示信息和内容
 */
public class PublicEntity implements Serializable {

	private boolean success;
	private String message;
	/**
	 * This may be null or only partly filled when success is false.
	 */
	private EntityPublic entity;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public EntityPublic getEntity() {
		return entity;
	}

	public void setEntity(EntityPublic entity) {
		this.entity = entity;
	}
}
