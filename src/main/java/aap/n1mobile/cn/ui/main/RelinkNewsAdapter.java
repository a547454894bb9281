/*
 * Lists related articles as one-line titles, and each row's click opens that article through
 * openArticle.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.model.Relink;
import aap.n1mobile.cn.ui.base.BaseListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Titles of the related news under an article; a tap opens that article.
 */
public class RelinkNewsAdapter extends BaseListAdapter<Relink> {

	public RelinkNewsAdapter(Activity activity, List<Relink> relinks) {
		super(activity, relinks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The framework's one-line layout has a TextView as its root, which is why a recycled
			// row can be cast to TextView.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final Relink relink = getItem(position);
		((TextView) convertView).setText(relink.getTitle());
		// Replaced on every bind so the listener follows the Relink now in the row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(relink.getId());
			}
		});
		return convertView;
	}
}
