/*
 * Shows a paged coupon list in a multi-column pull-to-refresh list, loading pages over Volley POST
 * requests. onActivityCreated creates the shared list and a fling listener. onResume queues page 1
 * and binds a fresh adapter to that list. The success listener appends rows in place and moves the
 * fields pageNo and pageTotal. The loading flag is set when a request goes out and cleared by
 * either listener, so only one page request is in flight at a time. Only one instance is kept at a
 * time, in a static field that onDestroy clears.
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
import com.brarinor.herborist.R;
import com.brarinor.modules.spec.ISpecInterface;
import com.brarinor.modules.spec.dao.ContentDao;
import com.brarinor.modules.spec.dao.DaoSession;
import com.brarinor.modules.spec.util.JsonUtil;
import com.brarinor.widgets.waterfall.MultiColumnPullToRefreshListView;
import com.brarinor.widgets.waterfall.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecContentFragmentCouponFragment extends Fragment {
    private Context mContext;
    private Session mSession;
    private MlzApplication mlzApplication;

    private ISpecInterface specCallback;

    private View rootView = null;

    /**
     * Cached instance handed out by getNewInstance; onDestroy sets it back to null, so the next
     * call builds a fresh fragment.
     */
    private static SpecContentFragmentCouponFragment specContentFragment;

    private DaoSession daoSession;
    private ContentDao contentDao;

    private LayoutInflater mInflater;
    private MultiColumnPullToRefreshListView mMultiColumnListView = null;
    private ContentCouponAdapter mAdapter = null;

    /**
     * The same list object is handed to each adapter and changed in place by the response
     * listener, which then calls notifyDataSetChanged; replacing the reference would detach it
     * from the adapter.
     */
    private List<HashMap<String, String>> contentCouponList;

    /**
     * pageNo is the next page to ask for, pageTotal is the highest page a fling may request, and
     * loading blocks a second request while one is pending.
     */
    private int pageNo = 1;
    private int pageTotal = 1;
    private boolean loading = false;

    /**
     * Returns the cached fragment while one exists, so callers share one instance and its list
     * until it is destroyed.
     */
    public static SpecContentFragmentCouponFragment getNewInstance(){
        if(specContentFragment == null){
            specContentFragment =  new SpecContentFragmentCouponFragment();
        }
        return specContentFragment;
    }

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

        // The flag is set on the host activity's window, so it covers the whole screen, not just
        // this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and reused when the view is recreated, so the list widget and
        // its adapter survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_spec_content_coupon, container, false);
            mInflater = LayoutInflater.from(getActivity());
            mMultiColumnListView = (MultiColumnPullToRefreshListView) rootView.findViewById(R.id.content_list);
        }

        // Do not add a parent because it already has one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so a reused root still attached to an earlier container
        // must be detached before it is returned.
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

        // Created here because onResume, which runs later, fills this list and binds it to the
        // adapter.
        contentCouponList = new ArrayList<>();

        mMultiColumnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 2: // fling: load the next page
                        // A fling asks for page pageNo only while it is within pageTotal and no
                        // request is pending; once an empty page pulls pageTotal below pageNo,
                        // flings send nothing more.
                        if(pageNo <= pageTotal && !loading) {
                            getContentCouponList(pageNo);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page-1 request is queued before the adapter exists, but Volley delivers its reply on
        // the main thread only after onResume returns, so mAdapter is set by the time the listener
        // uses it.
        List<HashMap<String, String>> tempContentCouponList = getStateInstance();
        contentCouponList.clear();
        contentCouponList.addAll(tempContentCouponList);

        // A new adapter is built on every resume, but it always wraps the same contentCouponList.
        mAdapter = new ContentCouponAdapter(getActivity());
        mAdapter.setContentCouponList(contentCouponList);
        mMultiColumnListView.setAdapter(mAdapter);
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
        if(mRequestQueue != null) {
            mRequestQueue.stop();
        }
        // Clears the cached instance so getNewInstance does not hand out a destroyed fragment.
        specContentFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void saveStateInstance() {
    }

    /**
     * Requests the first page and returns an empty list; the response fills the list later.
     */
    private List<HashMap<String, String>> getStateInstance() {
        // Resetting pageNo after queuing still works: the listener reads the field when the reply
        // arrives, sees 1 and takes the clear-and-replace branch.
        List<HashMap<String, String>> contentMapList = new ArrayList<>();
        getContentCouponList(1);
        pageNo = 1;
        return contentMapList;
    }

    private RequestQueue mRequestQueue;

    /**
     * The parameter shadows the field: getParams sends the parameter, while the listeners read and
     * advance the field pageNo.
     */
    private void getContentCouponList(final int pageNo){
        // When there is no network nothing is sent and loading is left unchanged, so a later fling
        // can try again.
        boolean netUsable = NetWorkManager.getNewInstance().isNetworkConnected(mContext);
        if(netUsable) {
            loading = true;
            // The queue is created on the first request and reused by every later page request.
            if(mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                mRequestQueue.start();
            }

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Utils.getServer() + "/meilizhi/api/activity/customer/coupon"
                    ,listener4success, listener4error){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // getParams runs once for each request, so every request sends a new timestamp
                    // in checkKey and a key derived from it.
                    String timestamp = SecurityUtil.getTimestamp();
                    Map<String, String> params = new HashMap<>();
                    params.put("companyId", "4");
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(5));
                    params.put("checkKey",timestamp);
                    params.put("key",SecurityUtil.getMd5String(timestamp));
                    return params;
                }
            };

            mRequestQueue.add(stringRequest);
        }
    }

    Response.ErrorListener listener4error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Clearing loading without touching pageNo lets the next fling retry the same page.
            loading = false;
            Toast.makeText(mContext, volleyError.getMessage()+"",
                    Toast.LENGTH_SHORT).show();
        }
    };

    Response.Listener<String> listener4success = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // loading is cleared before the header is checked, so a reply with an error code also
            // frees the next fling.
            loading = false;
            String header_code = JsonUtil.getHeaderCode(response);
            // Only header code "0" reaches the list handling; any other code shows the header
            // error info as a toast.
            if("0".equals(header_code)){
                JSONObject bodyJsonObject = JsonUtil.getBodyJsonObject(response);
                if(bodyJsonObject != null){
                    // Worked example: page 2 returns rows, so pageTotal becomes 3 and pageNo
                    // becomes 3; page 3 comes back empty, so pageTotal becomes 2. If "list" is
                    // missing, pageTotal keeps its old value.
                    try {
                        // the answer holds no page count: after a page with rows the next one may follow
                        pageTotal = bodyJsonObject.getJSONArray("list").length() > 0 ? pageNo + 1 : pageNo - 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                List<HashMap<String, String>> tempContentCouponList = JsonUtil.getListContentCouponMap(bodyJsonObject);
                // Page 1 replaces the list and always advances pageNo, even when it is empty; a
                // later page is appended only when it has rows, and only then does pageNo advance.
                if(pageNo == 1) {
                    contentCouponList.clear();
                    contentCouponList.addAll(tempContentCouponList);
                    mAdapter.notifyDataSetChanged();
                    pageNo++;
                }else if(tempContentCouponList != null && tempContentCouponList.size() > 0){
                    contentCouponList.addAll(tempContentCouponList);
                    mAdapter.notifyDataSetChanged();
                    pageNo++;
                }else if(pageNo > pageTotal){
                    Toast.makeText(mContext, "数据加载完毕！！", Toast.LENGTH_SHORT).show();
                }
            }else {
                String header_error_info = JsonUtil.getHeaderErrorInfo(response);
                Toast.makeText(mContext, header_error_info, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
