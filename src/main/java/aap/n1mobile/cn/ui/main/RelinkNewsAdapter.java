package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.Relink;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Titles of the related news under an article; a tap opens that article.
 */
public class RelinkNewsAdapter extends BaseAdapter {

	private Activity activity;
	private List<Relink> relinks;

	public RelinkNewsAdapter(Activity activity, List<Relink> relinks) {
		this.activity = activity;
		this.relinks = relinks;
	}

	@Override
	public int getCount() {
		return relinks.size();
	}

	@Override
	public Object getItem(int position) {
		return relinks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final Relink relink = relinks.get(position);
		((TextView) convertView).setText(relink.getTitle());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				intent.putExtra("newsId", relink.getId());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
			}
		});
		return convertView;
	}
}
