/*
 * Binds each News item to an adapter_news row, reusing recycled rows through a ViewHolder kept in
 * the view's tag. Title, summary and time are copied straight across. The picture and the
 * recommend marker are shown or hidden per item, and a click listener tied to the current item
 * opens its article.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.ui.base.BaseListAdapter;
import aap.n1mobile.cn.util.ImageLoadTool;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * News rows of a channel or a search. Shows the caller's list by reference; a tap opens the
 * article.
 */
public class NewsAdapter extends BaseListAdapter<News> {

	/**
	 * One loader for the adapter, shared by every row it binds.
	 */
	private ImageLoadTool imageLoadTool = new ImageLoadTool();

	public NewsAdapter(Activity activity, ArrayList<News> newsArrayList) {
		super(activity, newsArrayList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once. A recycled row gets them
		// back from its tag, which avoids a findViewById on each scroll.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_news, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.newsImg = (ImageView) convertView.findViewById(R.id.newsImg);
			viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
			viewHolder.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
			viewHolder.newsRecommend = convertView.findViewById(R.id.newsRecommend);
			viewHolder.newsTime = (TextView) convertView.findViewById(R.id.newsTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's item.
		final News news = getItem(position);
		viewHolder.newsTitle.setText(news.getTitle());
		viewHolder.newsSummary.setText(news.getSummary());
		viewHolder.newsTime.setText(news.getPostTime());
		// isImg is the server's "1" for an article with a picture
		if ("1".equals(news.getIsImg())) {
			viewHolder.newsImg.setVisibility(View.VISIBLE);
			imageLoadTool.loadImage(viewHolder.newsImg, news.getImgName());
		} else {
			// Must be hidden explicitly, or a recycled row would keep the previous item's picture.
			viewHolder.newsImg.setVisibility(View.GONE);
		}
		// Boolean.TRUE.equals shows the marker only for a true value and hides it for false or
		// null.
		viewHolder.newsRecommend.setVisibility(Boolean.TRUE.equals(news.getIsRecommenedData()) ? View.VISIBLE : View.GONE);
		// Set anew on every bind, so a recycled row opens the article it now shows, not the one it
		// was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(news.getNewsId());
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView newsImg;
		TextView newsTitle;
		TextView newsSummary;
		View newsRecommend;
		TextView newsTime;
	}
}
