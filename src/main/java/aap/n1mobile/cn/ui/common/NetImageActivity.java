/*
 * Displays one network image at full screen width and lets the user save it to external storage
 * with a long press. initView reads the "imageUrl" extra, builds a time-stamped PNG path under
 * appdata/app_image and starts loading. When loading completes, the spinner is hidden and the
 * image is sized to a square. A long press opens a one-item dialog. Choosing it downloads the
 * image again on a worker thread, writes it as PNG to that path, and posts the result to the
 * handler, which hides the progress dialog, asks the media scanner to index the file on success,
 * and shows a toast.
 */
package aap.n1mobile.cn.ui.common;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.util.StringUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetImageActivity extends BaseActivity {

	private FrameLayout mFrameLayout;
	private ImageView mImage;
	private DonutProgress circleLoading;

	private String imageUrl = "";
	private String imageName = "";
	/**
	 * Fixed once in initView, so every save made during one visit to this screen writes to the
	 * same file.
	 */
	private String myImagePath;
	/**
	 * Parent directory of myImagePath, set by saveMyBitmap before the file is created.
	 */
	File tmp;

	// 定义Bitmap对象
	private Bitmap bitmap = null;
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread even though the worker thread sends to it; what 1 means success and any other value
	 * means failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showProgressBar(false);
			if (msg.what == 1) {
				// Indexes the new file so other apps, such as the gallery, can list it.
				MediaScannerConnection.scanFile(NetImageActivity.this,
						new String[] { myImagePath }, null, null);
				showButtomToast("保存成功");
			} else {
				showButtomToast("保存失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_image);
		initView();
	}

	private void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
		mImage = (ImageView) findViewById(R.id.mImage);
		circleLoading = (DonutProgress) findViewById(R.id.circleLoading);
		// The caller must put "imageUrl" in the intent; getStringExtra returns null when it is
		// absent, and the replace below would then throw.
		imageUrl = getIntent().getStringExtra("imageUrl");
		imageName = imageUrl.replace("http://cms.appserver.example:8082", "");
		myImagePath = Environment.getExternalStorageDirectory()
				+ "/appdata/app_image/" + StringUtils.getCurrentTime()
				+ ".png";
		showPhoto();
	}

	private void showPhoto() {
		getImageLoad();
		imagefromNetwork(mImage, imageUrl,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				circleLoading.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
				// Both sides use the screen width, so a 1080-pixel-wide screen gives a 1080 by
				// 1080 box whatever the image's own aspect ratio.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().widthPixels);
				mImage.setLayoutParams(layoutParams);
			}
		});
		mImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(activity).setItems(new String[] { "保存到手机" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// The progress dialog opens before the thread starts; the handler
								// closes it in both outcomes.
								showProgressBar(true,"正在保存");
								new Thread(new Runnable() {
									public void run() {
										// The image is fetched again from imageUrl rather than
										// taken from the ImageView. The fetch runs off the main
										// thread because Android rejects network access there, and
										// any exception, including a failed decode or write, sends
										// message 0.
										try (InputStream is = new URL(imageUrl).openStream()) {
											// 解析数据
											Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
											saveMyBitmap("myBitmap", tmpBitmap);
											// Re-reads the file just written; the "myBitmap" names
											// passed to both calls have no effect on the path.
											bitmap = getBitmapByPath("myBitmap");
											handler.sendEmptyMessage(1);
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(0);
										}
									}
								}).start();
							}
						}).show();
				return true;
			}
		});
	}

	/**
	 * Decodes the file at myImagePath whatever fileName is.
	 */
	public Bitmap getBitmapByPath(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		return BitmapFactory.decodeFile(myImagePath, options);
	}
	
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		// mkdirs creates the whole appdata/app_image chain when it does not exist yet.
		tmp = new File(myImagePath).getParentFile();
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File f = new File(myImagePath);
		// createNewFile does nothing when the file already exists; the FileOutputStream below
		// truncates it in either case.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value of 100 is ignored by compress.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in initView arrives here and closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
