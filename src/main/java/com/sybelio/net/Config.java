package com.sybelio.net;

public class Config {

	/**
	 * The school service's base address: the system property iquestion.server, or the school's own
	 * service.
	 */
	private static final String SERVER = System.getProperty("iquestion.server",
			"https://www.school-service.example");

	/**
	 * 请求服务端的地址
	 */
	public static final String URL = SERVER + "/open/smartclazz/getstudentscardref.vpage";
	/**
	 * Endpoint that receives the answer set built by submitStudentsInfo.
	 */
	public static final String URL_SUBMIT = SERVER + "/open/smartclazz/postScanAnswer.vpage";
}
