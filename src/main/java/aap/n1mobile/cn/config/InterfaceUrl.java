/*
 * Endpoint addresses built from one host and port. BASE_URL appends "/api/cms/" to BASE, and every
 * endpoint constant below is that same BASE_URL string.
 */
package aap.n1mobile.cn.config;

public class InterfaceUrl {

	public static final String BASE = "http://back.newsapp.example:8082";
	public static final String BASE_URL = BASE+"/api/cms/";
	
	public static final String WELCOME_AD_URL = BASE_URL;
	
	public static final String MAIN_NEWS_URL = BASE_URL;
	
	public static final String LOGIN_URL = BASE_URL;
	public static final String REGISTER_ACCOUNT_URL = BASE_URL;
	
	public static final String NEWS_DETAIL_URL = BASE_URL;

}
