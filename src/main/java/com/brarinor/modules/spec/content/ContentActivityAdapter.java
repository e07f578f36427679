/*
 * Binds a list of string maps to rows that show a banner image, a title, a start-to-end time range
 * and a join count. The owner passes the list in through setContentActivityList and keeps that
 * same reference, so it can change the list and then call notifyDataSetChanged. getView rebuilds
 * each row from its map and reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.brarinor.modules.spec.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarinor.herborist.R;

import java.util.HashMap;
import java.util.List;

public class ContentActivityAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> contentActivityList = null;
	private LayoutInflater mInflater;
	/**
	 * Every row shares these options: the same placeholder shows while loading, for an empty URI
	 * and on failure. Images are cached in memory and on disk, so rows scrolled back into view
	 * need not fetch them again.
	 */
	private DisplayImageOptions displayImageOptions = null;

	public ContentActivityAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);

		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.ic_content_preview_holder)
				.showImageForEmptyUri(
						R.drawable.ic_content_preview_holder)
				.showImageOnFail(
						R.drawable.ic_content_preview_holder).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public List<HashMap<String, String>> getContentActivityList() {
		return contentActivityList;
	}

	/**
	 * Stores the caller's reference, not a copy. It must be set to a non-null list before the list
	 * view asks for getCount or getItem, which read it directly.
	 */
	public void setContentActivityList(List<HashMap<String, String>> contentActivityList) {
		this.contentActivityList = contentActivityList;
	}

	public int getCount() {
		return contentActivityList.size();
	}

	public Object getItem(int position) {
		return contentActivityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means a new row: its child views are looked up once and stored as the
	 * tag. Recycled rows take them back from the tag instead of searching again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_spec_content_activity_item, null);
			holder = new ViewHolder();
			holder.contentActivityImage = (ImageView) convertView.findViewById(R.id.content_activity_title_image_item);
			holder.contentActivityTitle = (TextView) convertView.findViewById(R.id.content_activity_title_item);
			holder.customerActivityTime = (TextView) convertView.findViewById(R.id.content_activity_time_value);
			holder.contentActivityJoinCount = (TextView) convertView.findViewById(R.id.content_activity_user_join_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> contentActivityHashMap = contentActivityList.get(position);
		/** ImageLoader加载图片 */
		ImageLoader.getInstance().displayImage(contentActivityHashMap.get("content_activity_item_bannerImage"), holder.contentActivityImage, displayImageOptions);
		holder.contentActivityTitle.setText(contentActivityHashMap.get("content_activity_item_title"));
		// Each end has 00:00:00 removed, so a midnight timestamp shows only its date part, with
		// the space before the time left in. The two ends are joined by a tilde.
		holder.customerActivityTime.setText(contentActivityHashMap.get("content_activity_item_startTime").replace("00:00:00", "") + " ~ " + contentActivityHashMap.get("content_activity_item_endTime").replace("00:00:00", ""));
		// The join count is the format argument of the spec_content_activity_count resource
		// string.
		holder.contentActivityJoinCount.setText(String.format(context.getString(R.string.spec_content_activity_count), contentActivityHashMap.get("content_activity_item_joinCount")));
		return convertView;
	}

	static class ViewHolder {
		public ImageView contentActivityImage;
		public TextView contentActivityTitle;
		public TextView customerActivityTime;
		public TextView contentActivityJoinCount;
	}
}
