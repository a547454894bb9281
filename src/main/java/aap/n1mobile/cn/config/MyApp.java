/*
 * Application subclass that runs once when the process starts. It publishes itself through a
 * static field, sets up the global image loader and initialises the shared HTTP client. It keeps
 * the activities registered with it so that exitApp can finish them before killing the process. It
 * also offers a small object cache in app-private files: saveObject serializes a value under a
 * file name, and readObject restores it.
 */
package aap.n1mobile.cn.config;

import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.MyAsyncHttpClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
	/**
	 * Set in initApplocation during onCreate, so getApp returns null until the platform has
	 * created the application.
	 */
	public static MyApp myApp;
	private List<Activity> activities = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		initApplocation();
	}

	private void initApplocation() {
		myApp = this;
		initImageLoader(this);
		MyAsyncHttpClient.init(this);
	}

	/** 获得MyApp实例 */
	public static MyApp getApp() {

		return myApp;
	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, Constant.APP_CATCH_PATH);
		// Images go to a disk cache under Constant.APP_CATCH_PATH with MD5-hashed file names.
		// Queued loads run newest first (LIFO), and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.diskCacheFileCount(300)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * ＊存储Activity＊
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Activities are only appended here and never removed, so finished ones stay referenced
		// until exitApp runs.
		this.activities.add(activity);
	}

	/**
	 * 退出＊
	 */
	public void exitApp(Context mContext) {
		for (Activity activity : activities) {
			if (activity != null)
				activity.finish();
		}
		// Ends the whole process once each non-null registered activity has been asked to finish.
		System.exit(0);
	}

	/**
	 * Returns true only when the object was written and flushed; any exception is printed and
	 * yields false. MODE_PRIVATE replaces an existing file of the same name on each save.
	 */
	public boolean saveObject(Serializable ser, String file) {
		LogUtils.e("saveObject==>key:" + file);
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			LogUtils.e("saved");
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// If opening failed, oos or fos is still null; the close call then throws, and the
			// empty catch absorbs it.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}
	
	public void cleanCookie(String file){
		File data = getFileStreamPath(file);
		data.delete();
	}
	public Serializable readObject(String cachefile) {	
		LogUtils.e("readObject==>cachefile:" + cachefile);
		// A missing file returns null without opening any stream.
		if (!isExistDataCache(cachefile))
			return null;
		Serializable data = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(cachefile);
			ois = new ObjectInputStream(fis);
			data = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data1 = getFileStreamPath(cachefile);
				data1.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 判断缓存是否存在
	 * 
	 * @param cachefile
	 * @return
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 判断缓存数据是否可读
	 * 
	 * @param cachefile
	 * @return
	 */
	public boolean isReadDataCache(String cachefile) {
		LogUtils.e("isReadDataCache==>cachefile:" + cachefile);
		// Answers by doing a full deserialization, so a stored null also counts as unreadable, and
		// a file with a class mismatch is deleted as a side effect.
		return readObject(cachefile) != null;
	}
}
