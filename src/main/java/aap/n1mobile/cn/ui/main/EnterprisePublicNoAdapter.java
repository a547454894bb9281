/*
 * Binds public-account records to list rows that show a logo, the company name, the account number
 * and the field. Tapping a row opens NetImageActivity on that record's image. Row views are reused
 * through a holder kept in each view's tag. The list is held by reference, so changes the fragment
 * makes to it show once notifyDataSetChanged is called.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.PublicNo;
import aap.n1mobile.cn.ui.common.NetImageActivity;
import aap.n1mobile.cn.util.ImageLoadTool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class EnterprisePublicNoAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * The initial list is replaced by the constructor's argument, and getCount reads the caller's
	 * list directly, so its current size is always the row count.
	 */
	private ArrayList<PublicNo> publicNoArrayList = new ArrayList<PublicNo>();
	/**
	 * Shared by every getView call and only meaningful during the call that last set it.
	 */
	private ViewHolder viewHolder;
	private ImageLoadTool imageLoadTool = new ImageLoadTool();

	public EnterprisePublicNoAdapter(Activity activity, ArrayList<PublicNo> publicNoArrayList) {
		this.activity = activity;
		this.publicNoArrayList = publicNoArrayList;
	}

	@Override
	public int getCount() {
		return publicNoArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read by position inside getView; nothing in the shown code uses getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate( R.layout.adapter_public_no, null);
			viewHolder = new ViewHolder();

			viewHolder.publicNoLayout = (RelativeLayout) convertView.findViewById(R.id.publicNoLayout);
			viewHolder.publicNoImg = (ImageView) convertView.findViewById(R.id.publicNoImg);
			viewHolder.companyName = (TextView) convertView.findViewById( R.id.companyName);
			viewHolder.publicNo = (TextView) convertView.findViewById(R.id.publicNo);
			viewHolder.typeName = (TextView) convertView.findViewById(R.id.typeName);

			// Storing the holder in the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The logo is reloaded on every bind so a recycled row does not keep the previous record's
		// image; imgName already holds a full URL.
		imagefromNetwork( viewHolder.publicNoImg,publicNoArrayList.get(position).getImgName());
		viewHolder.companyName.setText( "企业名称:"+ publicNoArrayList.get(position).getName());
		viewHolder.publicNo.setText("公众号:"+publicNoArrayList.get(position).getNo());
		viewHolder.typeName.setText("领域:"+publicNoArrayList.get(position).getHytype());
		
		// The listener is set again on every bind so that a recycled row opens the record now at
		// this position, captured through the final position.
		viewHolder.publicNoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NetImageActivity.class);
				// The logo URL doubles as the full-size image URL.
				intent.putExtra("imageUrl", publicNoArrayList.get(position).getImgName());
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		RelativeLayout publicNoLayout;
		ImageView publicNoImg;
		TextView companyName;
		TextView publicNo;
		TextView typeName;
	}

	/**
	 * Delegates to the shared ImageLoadTool instance created with the adapter.
	 */
	protected void imagefromNetwork(ImageView view, String url) {
		imageLoadTool.loadImage(view, url);
	}
	
}
