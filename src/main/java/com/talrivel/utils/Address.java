package com.talrivel.utils;

/**
 * 服务器地址：主机由系统属性 talrivel.host 设定
 */
public class Address {
	/** 服务器主机 */
	public static final String HOST = System.getProperty("talrivel.host", "http://127.0.0.1:8080");
	/** 图片地址前缀 */
	public static final String IMAGE_NET = HOST;
}
