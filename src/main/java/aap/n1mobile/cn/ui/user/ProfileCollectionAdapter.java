package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.ProfileCollection;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's favourites: title and the time it was added; a tap opens the article.
 */
public class ProfileCollectionAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ProfileCollection> profileCollectionArrayList;

	public ProfileCollectionAdapter(Activity activity, ArrayList<ProfileCollection> profileCollectionArrayList) {
		this.activity = activity;
		this.profileCollectionArrayList = profileCollectionArrayList;
	}

	@Override
	public int getCount() {
		return profileCollectionArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return profileCollectionArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_profile_collection, parent, false);
		}
		final ProfileCollection collection = profileCollectionArrayList.get(position);
		((TextView) convertView.findViewById(R.id.collectionTitle)).setText(collection.getTitle());
		((TextView) convertView.findViewById(R.id.collectionTime)).setText(collection.getAddtime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				intent.putExtra("newsId", collection.getArtid());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
			}
		});
		return convertView;
	}
}
