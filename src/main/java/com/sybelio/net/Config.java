package com.sybelio.net;

public class Config {

	/**
	 * 请求服务端的地址
	 */
	public static final String URL = "https://www.school-service.example/open/smartclazz/getstudentscardref.vpage";
	/**
	 * Endpoint that receives the answer set built by submitStudentsInfo.
	 */
	public static final String URL_SUBMIT = "https://www.school-service.example/open/smartclazz/postScanAnswer.vpage";
}
