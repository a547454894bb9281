package aap.n1mobile.cn.ui.base;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of the caller's own list, shown by reference: the owner changes the list and then calls
 * notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final Activity activity;
	protected final List<T> items;

	protected BaseListAdapter(Activity activity, List<T> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Opens the article newsId, sliding in from the right.
	 */
	protected void openArticle(String newsId) {
		Intent intent = new Intent(activity, NewsDetailActivity.class);
		intent.putExtra("newsId", newsId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
	}
}
