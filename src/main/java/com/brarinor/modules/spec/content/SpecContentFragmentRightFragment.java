/*
 * Fills a static panel with the first promotional activity's banner image and title, fetched over
 * Volley. onActivityCreated sends two independent POST requests through one lazily created queue,
 * one for rights and one for activities, each with its own listener pair. A reply whose header
 * code is "0" goes to the body parsing in JsonUtil; any other reply, and any transport error, is
 * shown to the user as a toast. onDestroy stops the shared queue. The views are inflated once and
 * kept in fields, and the activity listener writes straight into them.
 */
package com.brarinor.modules.spec.content;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.NetWorkManager;
import com.brarinor.base.SecurityUtil;
import com.brarinor.base.Session;
import com.brarinor.base.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarinor.herborist.R;
import com.brarinor.modules.spec.ISpecInterface;
import com.brarinor.modules.spec.dao.ContentDao;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SpecContentFragmentRightFragment extends Fragment {
    private Context mContext;
    private Session mSession;
    private MlzApplication mlzApplication;

    private ISpecInterface specCallback;

    private View rootView = null;

    private DaoSession daoSession;
    private ContentDao contentDao;

    private ImageView activityImageView;
    private TextView activityNameTextView;
    /**
     * Built in onCreate and passed to every displayImage call for the activity banner.
     */
    private DisplayImageOptions displayImageOptions = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlzApplication = (MlzApplication) getActivity().getApplication();
        mSession = Session.get(getActivity().getApplicationContext());
        daoSession = mlzApplication.getDaoSession();
        contentDao = daoSession.getContentDao();

        // The flag is set on the host activity's window, so it applies to the whole screen and not
        // only to this panel.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /** 设置DisplayImageOptions，和显示ImageImageView对象 */
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_content_preview_holder) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_content_preview_holder)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_content_preview_holder) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view and its two child views are looked up once and kept, so the activity
        // listener can write into them after the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_spec_content_right, container, false);
            activityImageView = (ImageView) rootView.findViewById(R.id.content_activity_image_item);
            activityNameTextView = (TextView) rootView.findViewById(R.id.content_activity_name_item);
        }

        // Do not add a parent because it already has one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so a reused root still attached to an earlier container
        // is detached before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 监听Activity回调事件
        specCallback = (ISpecInterface) getActivity();

        // Both requests go out together through the shared queue, and their replies can arrive in
        // either order, since each listener touches only its own data.
        getRightList();

        getActivityRightList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        saveStateInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue that both requests share.
        if(mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void saveStateInstance() {
    }

    private List<HashMap<String, String>> getStateInstance() {
        return null;
    }

    private RequestQueue mRequestQueue;

    /**
     * Posts the rights request with a fixed companyId and a timestamp-derived key; when the device
     * is offline nothing is sent and no message appears.
     */
    private void getRightList(){
        boolean netUsable = NetWorkManager.getNewInstance().isNetworkConnected(mContext);
        if(netUsable) {
            // Whichever of the two fetch methods runs first creates and starts the queue; the
            // other one reuses it.
            if(mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                mRequestQueue.start();
            }

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Utils.getServer() + "/meilizhi/api/customer/rights"
                    ,listenerRights4success, listenerRights4error){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // A fresh timestamp is taken each time the parameters are built, and the key
                    // is derived from that same timestamp.
                    String timestamp = SecurityUtil.getTimestamp();
                    Map<String, String> params = new HashMap<>();
                    params.put("companyId", "4");
                    params.put("checkKey",timestamp);
                    params.put("key",SecurityUtil.getMd5String(timestamp));
                    return params;
                }
            };

            mRequestQueue.add(stringRequest);
        }
    }

    Response.ErrorListener listenerRights4error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Shows the transport error's message; the appended empty string turns a null message
            // into the text "null" rather than a null argument.
            Toast.makeText(mContext, volleyError.getMessage()+"",
                    Toast.LENGTH_SHORT).show();
        }
    };

    Response.Listener<String> listenerRights4success = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            String headerCode = JsonUtil.getHeaderCode(response);
            // Header code "0" counts as success; any other code shows the header error info as a
            // toast.
            if("0".equals(headerCode)){
                JsonUtil.getBodyJsonObject(response);
            }else {
                String header_error_info = JsonUtil.getHeaderErrorInfo(response);
                Toast.makeText(mContext, header_error_info, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same pattern as getRightList, but it adds a fixed type value to the parameters and replies
     * to the activity listeners.
     */
    private void getActivityRightList(){
        boolean netUsable = NetWorkManager.getNewInstance().isNetworkConnected(mContext);
        if(netUsable) {
            if(mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                mRequestQueue.start();
            }

            // The request carries the activity listener pair, so its reply fills the banner and
            // title views.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Utils.getServer() + "/meilizhi/api/activity/customer/activity"
                    ,listenerActivity4success, listenerActivity4error){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String timestamp = SecurityUtil.getTimestamp();
                    Map<String, String> params = new HashMap<>();
                    params.put("companyId", "4");
                    params.put("type", "8");
                    params.put("checkKey",timestamp);
                    params.put("key",SecurityUtil.getMd5String(timestamp));
                    return params;
                }
            };

            mRequestQueue.add(stringRequest);
        }
    }

    Response.ErrorListener listenerActivity4error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Transport failures for the activity request are only reported as a toast; the
            // placeholder views keep their content.
            Toast.makeText(mContext, volleyError.getMessage()+"",
                    Toast.LENGTH_SHORT).show();
        }
    };

    Response.Listener<String> listenerActivity4success = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            String headerCode = JsonUtil.getHeaderCode(response);
            if("0".equals(headerCode)){
                // The body is parsed only after the header code is "0"; on an error code the views
                // are left untouched.
                JSONObject bodyJsonObject = JsonUtil.getBodyJsonObject(response);

                List<HashMap<String, String>> activityList = JsonUtil.getListContentActivityMap(bodyJsonObject);
                // A null or empty list leaves the banner and title as they are; otherwise only the
                // first entry is shown.
                if(activityList != null && activityList.size() > 0){
                    // The map keys used here must match the ones
                    // JsonUtil.getListContentActivityMap writes for each activity.
                    String activityImage = activityList.get(0).get("content_activity_item_bannerImage");
                    String activityName = activityList.get(0).get("content_activity_item_title");

                    // The image loads asynchronously using the options from onCreate, so the
                    // holder drawable shows while it is loading, when the URI is empty and when
                    // loading fails.
                    ImageLoader.getInstance().displayImage(activityImage, activityImageView,
                            displayImageOptions);
                    activityNameTextView.setText(activityName);
                }
            }else {
                String header_error_info = JsonUtil.getHeaderErrorInfo(response);
                Toast.makeText(mContext, header_error_info, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
