/*
 * Holds only the total page count that the JSON parser reads from a reply.
 */
package com.talrivel.entity;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageEntity implements Serializable {

	private int totalPageSize;

	public int getTotalPageSize() {
		return totalPageSize;
	}

	public void setTotalPageSize(int totalPageSize) {
		this.totalPageSize = totalPageSize;
	}
}
