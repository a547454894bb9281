/*
 * Binds a list of NewsComment objects to rows of the adapter_comment layout, showing user name,
 * post time and comment text with the news title hidden. The caller's list is kept by reference,
 * so changes made to it appear after notifyDataSetChanged. Tapping a row opens NewsDetailActivity
 * for the comment's article unless the comment's getIsDetails flag is true.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.NewsComment;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;
import aap.n1mobile.cn.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private ArrayList<NewsComment> newsCommentArrayList = new ArrayList<NewsComment>();
    private Activity activity;
    private ViewHolder viewHolder;
    public CommentAdapter(Activity activity, ArrayList<NewsComment> newsCommentArrayList) {
        this.activity=activity;
        // Replaces the empty list from the field initializer with the caller's own list object.
        this.newsCommentArrayList = newsCommentArrayList;
    }
    @Override
    public int getCount() {
        return newsCommentArrayList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so row data is read
     * straight from the list by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; its views are looked up once and
        // stored as the tag, and a recycled row reuses them.
        if(convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_comment,parent, false);
            viewHolder=new ViewHolder();
            viewHolder.mLayout=(LinearLayout)convertView.findViewById(R.id.mLayout);
            viewHolder.mUserName=(TextView)convertView.findViewById(R.id.mUserName);
            viewHolder.mPostTime=(TextView)convertView.findViewById(R.id.mPostTime);
            viewHolder.mComment=(TextView)convertView.findViewById(R.id.mComment);
            viewHolder.mNewsTitle=(TextView)convertView.findViewById(R.id.mNewsTitle);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // A missing name is set to an empty string so a recycled row does not keep the previous
        // comment's user name.
        if(!StringUtils.isEmpty(newsCommentArrayList.get(position).getName())){
            viewHolder.mUserName.setText(newsCommentArrayList.get(position).getName());
        }else{
            viewHolder.mUserName.setText("");
        }
        viewHolder.mPostTime.setText(newsCommentArrayList.get(position).getPostTime());
        viewHolder.mComment.setText(newsCommentArrayList.get(position).getContent());
        viewHolder.mNewsTitle.setVisibility(View.GONE);
        // A new listener is set on every bind so a recycled row opens the article for its current
        // position, not the one it was first created for.
        viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!newsCommentArrayList.get(position).getIsDetails()){
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("newsId", newsCommentArrayList.get(position).getArtid());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,R.anim.app_activity_out_to_left);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's views, found once on inflation, so binding avoids repeated findViewById calls.
     */
    class ViewHolder{
        LinearLayout mLayout;
        TextView mUserName;
        TextView mPostTime;
        TextView mComment;
        TextView mNewsTitle;
    }
}
