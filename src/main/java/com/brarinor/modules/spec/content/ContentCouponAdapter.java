/*
 * Binds coupon maps to rows that show a QR image, a price and a name, and paints each row with a
 * CouponBgDrawable tinted by the coupon's own color. The owner supplies the list through
 * setContentCouponList and keeps the reference so it can refresh the list. getView reuses recycled
 * rows through a tagged ViewHolder, then picks the background color. It sizes the drawable from
 * the row's measured size or a fallback, and finally loads the image and the texts.
 */
package com.brarinor.modules.spec.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarinor.base.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarinor.herborist.R;
import com.brarinor.widgets.couponbg.CouponBgDrawable;

import java.util.HashMap;
import java.util.List;

public class ContentCouponAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> contentCouponList = null;
    private LayoutInflater mInflater;
    DisplayImageOptions displayImageOptions = null;

    public ContentCouponAdapter(Context context) {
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

    public List<HashMap<String, String>> getContentCouponList() {
        return contentCouponList;
    }

    /**
     * Keeps the caller's reference without copying it. The list must be non-null before the view
     * calls getCount or getItem.
     */
    public void setContentCouponList(List<HashMap<String, String>> contentCouponList) {
        this.contentCouponList = contentCouponList;
    }

    public int getCount() {
        return contentCouponList.size();
    }

    public Object getItem(int position) {
        return contentCouponList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Silences lint's NewApi check for View.setBackground, which exists only from API level 16.
     */
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_spec_content_conpon_item, null);
            holder = new ViewHolder();
            holder.contentQcodeImage = (ImageView) convertView.findViewById(R.id.content_conpon_qcode_image_item);
            holder.contentPrice = (TextView) convertView.findViewById(R.id.content_conpon_price_item);
            holder.customerOperator = (TextView) convertView.findViewById(R.id.content_conpon_customer_operator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> contentCouponHashMap = contentCouponList.get(position);
        // The theme color is the default, and the catch below sets it again, so any value
        // Color.parseColor rejects falls back to it.
        int clButtomBg = context.getResources().getColor(R.color.theme_home_second_color);
        // The stored color has no leading hash, so ff6600 becomes #ff6600. A missing entry becomes
        // #null, which fails to parse and takes the theme color.
        String color = "#" + contentCouponHashMap.get("content_coupon_item_backgroundColor");
        try {
            clButtomBg = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            clButtomBg = context.getResources().getColor(R.color.theme_home_second_color);
        }
        // A recycled row still carries its last measured size. A newly inflated row has not been
        // laid out yet and reports 0 for both width and height.
        int height = convertView.getMeasuredHeight();// 高度
        int width = convertView.getMeasuredWidth(); // 宽度
        Drawable bgDrawable = null;
        ViewGroup.LayoutParams para = holder.contentQcodeImage.getLayoutParams();
        // When unmeasured, width falls back to the full screen width. Height falls back to the QR
        // image's layout height plus 40 dp, converted by Utils.dip2px.
        if (width == 0) {
            width = Utils.getScreenWidth(context);
        }
        if (height == 0) {
            height = para.height + Utils.dip2px(context, 40.0F);
        }
        // A new drawable is built on every bind, so a recycled row always gets the color of the
        // coupon it now shows.
        bgDrawable = new CouponBgDrawable(width, height, clButtomBg);
        convertView.setBackground(bgDrawable);
        /** ImageLoader加载图片 */
        ImageLoader.getInstance().displayImage(contentCouponHashMap.get("content_coupon_item_qrImage"), holder.contentQcodeImage, displayImageOptions);
        holder.contentPrice.setText(contentCouponHashMap.get("content_coupon_item_price"));
        holder.customerOperator.setText(contentCouponHashMap.get("content_coupon_item_name"));
        return convertView;
    }

    static class ViewHolder {
        public ImageView contentQcodeImage;
        public TextView contentPrice;
        public TextView customerOperator;
    }
}
