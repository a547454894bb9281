package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.model.Area;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Names of provinces or cities; the list's item click returns the choice.
 */
public class AreaAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Area> areaArrayList;

	public AreaAdapter(Activity activity, ArrayList<Area> areaArrayList) {
		this.activity = activity;
		this.areaArrayList = areaArrayList;
	}

	@Override
	public int getCount() {
		return areaArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaArrayList.get(position);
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
		((TextView) convertView).setText(areaArrayList.get(position).getName());
		return convertView;
	}
}
