package aap.n1mobile.cn.ui.base;

import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.util.ImageLoadTool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Every screen's base: records itself with MyApp so that exitApp can finish it, and offers the
 * toast, progress dialog and image loading the screens share.
 */
public class BaseActivity extends AppCompatActivity {

	protected Activity activity;
	protected MyApp myApp;
	private ImageLoadTool imageLoadTool;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		myApp = MyApp.getApp();
		myApp.addActivity(this);
	}

	public void showButtomToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressBar(boolean show) {
		showProgressBar(show, "");
	}

	/**
	 * Shows a modal progress dialog with msg, or closes it.
	 */
	public void showProgressBar(boolean show, String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		if (show) {
			progressDialog.setMessage(msg);
			progressDialog.show();
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public ImageLoadTool getImageLoad() {
		if (imageLoadTool == null) {
			imageLoadTool = new ImageLoadTool();
		}
		return imageLoadTool;
	}

	protected void imagefromNetwork(ImageView view, String url) {
		getImageLoad().loadImage(view, url);
	}

	protected void imagefromNetwork(ImageView view, String url, SimpleImageLoadingListener listener) {
		getImageLoad().loadImage(view, url, listener);
	}

	/**
	 * Pixels per density-independent pixel on this screen.
	 */
	public float screenRate(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
