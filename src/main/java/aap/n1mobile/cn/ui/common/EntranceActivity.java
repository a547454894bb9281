/*
 * Shows a splash image and then fades into the main screen. The cached splash URL, if one was
 * saved, is displayed first. When the network is up, the latest start-picture record is requested
 * from the CMS, its URL is saved to the app cache for the next launch, and the image is reloaded
 * before the fade. Offline, the fade starts at once. The fade's end callback opens MainActivity
 * and finishes this activity, so online the main screen appears only after the request has
 * finished.
 */
package aap.n1mobile.cn.ui.common;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.model.EntranceImage;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.main.MainActivity;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 * 
 */
public class EntranceActivity extends BaseActivity {

	ImageView mImageView;
	/**
	 * Holds the cached address after loadOldImage and is overwritten by the server address on a
	 * successful update; onFinish reloads whatever it holds.
	 */
	private String url = "";
	/**
	 * Replaced by the cached object in loadOldImage, so a successful update changes and re-saves
	 * that same object under the same cache tag.
	 */
	private EntranceImage entranceImage = new EntranceImage();
	private AlphaAnimation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance);
		initEntranceView();
	}

	protected final void initEntranceView() {
		mImageView = (ImageView) findViewById(R.id.mImageView);
		// Both branches show the cached image first, so the screen is not blank while the request
		// runs or while the fade plays.
		if (NetworkUtils.isNetworkAvaliable(EntranceActivity.this)) {
			loadOldImage();
			upDateImage();
		} else {
			loadOldImage();
			toMainView();
		}
	}

	private void toMainView() {
		// The listener is attached after startAnimation; its end callback only fires once the
		// duration set here has elapsed.
		alphaAnimation = new AlphaAnimation(Constant.fromAlpha, Constant.toAlpha);
		alphaAnimation.setDuration(Constant.durationMillis);
		mImageView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startActivity(new Intent(EntranceActivity.this, MainActivity.class));
				EntranceActivity.this.finish();
				// Called right after startActivity and finish so the slide-in and slide-out
				// animations replace the default transition for this switch.
				overridePendingTransition(R.anim.app_activity_in_from_right,
						R.anim.app_activity_out_to_left);
			}
		});
	}

	private void loadOldImage() {
		// Without a cached entry nothing is loaded and the layout's own image stays visible.
		if (MyApp.getApp().isReadDataCache(Constant.ENTRANCE_IAMGE_TAG)) {
			entranceImage = (EntranceImage) MyApp.getApp().readObject(
					Constant.ENTRANCE_IAMGE_TAG);
			url = entranceImage.getUrl();
			imagefromNetwork(mImageView, url);
			LogUtils.e("原来的启动页面的地址是:" + url);
		}
	}

	private void upDateImage() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Asks the CMS to read ("r") the start-picture object.
		params.put("object", "no1_startpic");
		params.put("action", "r");
		asyncHttpClient.get("http://cms.appserver.example:8082/api/cms/", params,
				new AsyncHttpResponseHandler() {
					// Stays 100 unless the server's success flag is read; it is -1 for an empty
					// body or a JSON error. onFinish reloads the image only on 1, and with a flag
					// of 1 but a total of 0 the url is still the cached one, so the same image is
					// shown again.
					int resultCode = 100;

					@Override
					public void onSuccess(final String content) {
						super.onSuccess(content);
						LogUtils.e(content);
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("success");
								if (resultCode == 1) {
									String total = jsonObject
											.getString("total");
									if (Integer.parseInt(total) > 0) {
										JSONArray result = jsonObject
												.getJSONArray("result");
										// Only the first result is used; its imgName is a path
										// that gets the server address prefixed, for example
										// "/pic/a.png" becomes the server address plus
										// "/pic/a.png", and saving it lets the next launch show it
										// from cache.
										url = "http://cms.appserver.example:8082"	+ result.getJSONObject(0).getString("imgName");
										entranceImage.setUrl(url);
										MyApp.getApp().saveObject(
												entranceImage,
												Constant.ENTRANCE_IAMGE_TAG);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								resultCode = -1;
							}
						} else {
							resultCode = -1;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs whether or not the request succeeded, so the fade to the
						// main screen happens online too; a failed request leaves resultCode at
						// 100 and keeps the cached image.
						if (resultCode == 1) {
							imagefromNetwork(mImageView, url);
						}
						toMainView();
					}
				});
	}
}
