/*
 * Adapts a list of Area values for a ListView, showing each one's name in the platform's
 * single-line text row.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.model.Area;
import aap.n1mobile.cn.ui.base.BaseListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Names of provinces or cities; the list's item click returns the choice.
 */
public class AreaAdapter extends BaseListAdapter<Area> {

	public AreaAdapter(Activity activity, ArrayList<Area> areaArrayList) {
		super(activity, areaArrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is passed. The platform layout's root is itself a
		// TextView, so the row can be cast and set directly without findViewById.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
