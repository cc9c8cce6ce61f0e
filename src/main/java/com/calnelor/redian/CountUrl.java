package com.calnelor.redian;

/*统计接口URL*/
public class CountUrl {

	/** app打开,或后台唤醒后被打开,是否为消息点开 */
	public static final String APP_OPEN 			= "http://m.stats.example/jinriredian/app_open?isnotification=";
	/** 返回主页以后 */
	public static final String BACK 				= "http://m.stats.example/jinriredian/back";
	/** 页面打开,切换页 */
	public static final String PAGE_START 			= "http://m.stats.example/jinriredian/page_start?&page_name=";
	/** 页面关闭 */
	public static final String PAGE_END 			= "http://m.stats.example/jinriredian/page_end?&page_name=";
	/** app关闭,进到后台 */
	public static final String APP_CLOSE 			= "http://m.stats.example/jinriredian/app_close";
	/** 热点在列表中出现  */ 
	public static final String TOPIC_COUNT 			= "http://m.stats.example/jinriredian/topicshown?topicid=";
	/** 日常安装的app */
	public static final String INSTALL_APPS 		= "http://m.stats.example/jinriredian/installedapp?packagename=";
	/** 退出登录*/
	public static final String LOGIN_OUT 			= "http://m.stats.example/jinriredian/log_out?&user_id=";
	
}
