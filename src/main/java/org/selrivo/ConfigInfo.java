/*
 * Holds fixed, app-wide configuration strings such as the app name, shop URLs, server address and
 * platform ID, all as public static constants.
 */
package org.selrivo;

/**
 * 配置参数信息类
 * 
 */
public final class ConfigInfo {

	public static final String APP_NAME = "健康之梦";// 名称
	public static final String link_url = "http://shop.example/weixinpl/mshop/";// 单链图文页面
	/**
	 * Ends with the redirect_url query parameter, so the target address is appended directly.
	 */
	public static final String redirect_url = "http://shop.example/weixinpl/common_shop/jiushop/forward.php?redirect_url=";// 商城地址
	public static final String SERVER_ADDR = "https://app.example/";// 服务器地址

	public static final String YYB_CHANNELID = ""; // 应用宝渠道号

	public static final String platformId = "57";// 平台ID编号

}
