/*
 * Fragment base that caches the hosting activity and the application object when attached, and
 * lazily builds one image loader per fragment.
 */
package aap.n1mobile.cn.ui.base;

import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.util.ImageLoadTool;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the channel pages: the hosting activity, the application and the shared helpers.
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	protected MyApp myApp;
	private ImageLoadTool imageLoadTool;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Filled only in onAttach, so activity and myApp are null before attachment, and
		// showButtomToast depends on activity being set.
		activity = getActivity();
		myApp = MyApp.getApp();
	}

	public void showButtomToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public ImageLoadTool getImageLoad() {
		if (imageLoadTool == null) {
			imageLoadTool = new ImageLoadTool();
		}
		return imageLoadTool;
	}
}
