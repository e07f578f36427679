/*
 * Binds product maps to rows that show a photo, a name and a price. The owner supplies the list
 * through setContentTopList and keeps the reference so it can refresh the list. getView reuses
 * recycled rows through a ViewHolder in the view tag, loads the photo with the shared options and
 * fills in the texts.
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

public class ContentTopAdapter extends BaseAdapter {

    private List<HashMap<String, String>> contentTopList = null;
    private LayoutInflater mInflater;
    /**
     * One placeholder covers loading, an empty URI and failure. Memory and disk caching keep rows
     * that scroll back into view from fetching their photo again.
     */
    DisplayImageOptions displayImageOptions = null;

    public ContentTopAdapter(Context context) {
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

    public List<HashMap<String, String>> getContentTopList() {
        return contentTopList;
    }

    /**
     * Stores the reference without copying it. It must be non-null before the view calls getCount
     * or getItem, which read it directly.
     */
    public void setContentTopList(List<HashMap<String, String>> contentTopList) {
        this.contentTopList = contentTopList;
    }

    public int getCount() {
        return contentTopList.size();
    }

    public Object getItem(int position) {
        return contentTopList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found once per inflated row and kept in the tag, and recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_spec_content_top_item, null);
            holder = new ViewHolder();
            holder.contentTitleImage = (ImageView) convertView.findViewById(R.id.content_top_title_image_item);
            holder.contentTitle = (TextView) convertView.findViewById(R.id.content_top_title_item);
            holder.contentTopPrice = (TextView) convertView.findViewById(R.id.content_top_price_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> contentHashMap = contentTopList.get(position);
        /** ImageLoader加载图片 */
        ImageLoader.getInstance().displayImage(contentHashMap.get("content_product_item_photo"), holder.contentTitleImage, displayImageOptions);
        holder.contentTitle.setText(contentHashMap.get("content_product_item_name"));
        // The price string appears after the full-width yuan sign exactly as received, with no
        // number formatting.
        holder.contentTopPrice.setText("￥" + contentHashMap.get("content_product_item_price"));
        return convertView;
    }

    static class ViewHolder {
        public ImageView contentTitleImage;
        public TextView contentTitle;
        public TextView contentTopPrice;
    }
}
