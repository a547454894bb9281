/*
 * Static constants shared across the app: string keys, a site address, the name of the image cache
 * folder, two selection codes (1 and 2) and the alpha and timing values for the start-up
 * animation.
 */
package aap.n1mobile.cn.config;

public class Constant {
	public static final String CITY_NAME = "CITY_NAME";
	public static final String CITY_ID = "CITY_ID";

	public static final String DETAIL_AD = "DETAIL_AD";
	public static final String ENTRANCE_IAMGE_TAG = "ENTRANCE_IAMGE_TAG";

	public static final String PROVINCE_NAME = "PROVINCE_NAME";
	public static final String PROVINCE_ID = "PROVINCE_ID";

	public static final int SELECT_PROVINCE = 1;
	public static final int SELECT_CITY = 2;
	public static final String USEROBJECT = "USEROBJECT";
	public static final String WEBSITE_URL = "http://newsapp.example/";
	public static final String USERCOMMENT = "USERCOMMENT";
	public static final String USERCOLLECTION = "USERCOLLECTION";
	/**
	 * MyApp.initImageLoader passes this to StorageUtils.getOwnCacheDirectory, so changing it moves
	 * where cached images are stored on disk.
	 */
	public static final String APP_CATCH_PATH = "newsapp/Cache";

	/**
	 * 开机动画透明度
	 */
	public static final float fromAlpha = 2.3F;
	public static final float toAlpha = 3.0F;
	/**
	 * 动画显示时间
	 */
	public static final long durationMillis = 3000;
}
