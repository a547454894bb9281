/*
 * Binds each ProfileCollection to a row showing its title and the time it was added, and makes
 * tapping the row pass the item's artid to openArticle.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.ProfileCollection;
import aap.n1mobile.cn.ui.base.BaseListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's favourites: title and the time it was added; a tap opens the article.
 */
public class ProfileCollectionAdapter extends BaseListAdapter<ProfileCollection> {

	public ProfileCollectionAdapter(Activity activity, ArrayList<ProfileCollection> profileCollectionArrayList) {
		super(activity, profileCollectionArrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled row is given. A recycled row gets its texts and
		// a new click listener here, so its listener refers to this position's item and not to the
		// item it showed before.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_profile_collection, parent, false);
		}
		// Final so the anonymous click listener below can capture this position's item.
		final ProfileCollection collection = getItem(position);
		((TextView) convertView.findViewById(R.id.collectionTitle)).setText(collection.getTitle());
		((TextView) convertView.findViewById(R.id.collectionTime)).setText(collection.getAddtime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(collection.getArtid());
			}
		});
		return convertView;
	}
}
