/*
 * Shows a two-column pull-to-refresh list of activities fetched page by page from the server, and
 * opens a detail screen when one is tapped. onActivityCreated connects a ContentActivityAdapter to
 * contentActivityList, sends the first page request and installs the scroll and click listeners.
 * Each fling asks for pageNo if it is within pageTotal and no request is pending. The success
 * listener parses the answer, clears loading, moves pageTotal and pageNo, and adds to the shared
 * list before notifying the adapter. The fragment is held as a static instance that onDestroy
 * clears.
 */
package com.brarinor.modules.spec.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
import com.brarinor.widgets.waterfall.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecContentFragmentActivityFragment extends Fragment {
    private View rootView = null;

    private MlzApplication mlzApplication;
    private DaoSession daoSession;
    private ContentDao contentDao;
    private Session mSession;

    /**
     * 实例化UI控件
     */
    private LayoutInflater mInflater;

    //分两列显示
    private MultiColumnPullToRefreshListView mMultiColumnListView = null;
    private ContentActivityAdapter mAdapter = null;

    /**
     * 数据加载对象
     */
    private RequestQueue mRequestQueue;

    // 分页
    private int pageNo = 1;
    /**
     * pageNo is the next page to request and pageTotal the highest page worth requesting. Only the
     * success listener and getStateInstance change them.
     */
    private int pageTotal = 1;
    /**
     * True from the moment a request is queued until one of the two listeners answers. While it is
     * true, a fling cannot queue a second request.
     */
    private boolean loading = false;

    private Context mContext;
    private ISpecInterface specCallback;
    /**
     * Returned by getNewInstance until onDestroy sets it back to null.
     */
    private static SpecContentFragmentActivityFragment specContentFragment = null;
    private List<HashMap<String, String>> contentActivityList = null;

    /**
     * Returns the same instance until onDestroy clears the static field; after that, a new
     * fragment is made.
     */
    public static SpecContentFragmentActivityFragment getNewInstance() {
        if (specContentFragment == null) {
            specContentFragment = new SpecContentFragmentActivityFragment();
        }
        return specContentFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity serves as the context for toasts, the network check and starting the
        // detail screen.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mlzApplication = (MlzApplication) getActivity().getApplication();
        mSession = Session.get(getActivity().getApplicationContext());
        daoSession = mlzApplication.getDaoSession();
        contentDao = daoSession.getContentDao();

        // The keep-screen-on flag is set on the host activity's window, so it applies to that
        // whole screen, not only to this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so the layout is inflated and the list
        // widget looked up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_spec_content_activity, container, false);
            mInflater = LayoutInflater.from(getActivity());
            mMultiColumnListView = (MultiColumnPullToRefreshListView) rootView.findViewById(R.id.content_list);
        }
        // 缓存的rootView若已有父视图，先将其移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent. The cached rootView may still sit in the container it
        // was first added to, and handing it back unremoved would make the next addView throw.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        specCallback = (ISpecInterface) getActivity();

        // A new list and adapter are made each time. getStateInstance returns an empty list and
        // only starts the page 1 request, so rows appear when its answer arrives.
        contentActivityList = new ArrayList<HashMap<String, String>>();
        List<HashMap<String, String>> tempContentList = getStateInstance();
        contentActivityList.clear();
        contentActivityList.addAll(tempContentList);

        //设置数据适配器
        mAdapter = new ContentActivityAdapter(getActivity());
        mAdapter.setContentActivityList(contentActivityList);
        mMultiColumnListView.setAdapter(mAdapter);

        mMultiColumnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 2: // fling

                        // Paging runs on flings only. For example, after page 1 returns rows,
                        // pageNo is 2 and pageTotal is 2, so the next fling asks for page 2.
                        if (pageNo <= pageTotal && !loading) {
                            getContentList(pageNo);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mMultiColumnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(mContext, SpecContentActivityViewActivity.class);
                // The clicked id is clamped to the last index, so an id at or past the end of the
                // list opens the last activity instead of throwing.
                if (id >= contentActivityList.size()) {
                    id = contentActivityList.size() - 1;
                }
                HashMap<String, String> contentMap = contentActivityList.get((int) id);
                // The detail screen receives the activity's id and title as extras, under the same
                // key names the maps use.
                intent.putExtra("content_activity_item_id", contentMap.get("content_activity_item_id"));
                intent.putExtra("content_activity_item_title", contentMap.get("content_activity_item_title"));
                mContext.startActivity(intent);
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
        // Stopping the queue halts its dispatch threads. The static instance is then cleared so
        // getNewInstance makes a new fragment next time.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        specContentFragment = null;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    private void saveStateInstance() {
    }

    private List<HashMap<String, String>> getStateInstance() {
        List<HashMap<String, String>> contentMapList = new ArrayList<HashMap<String, String>>();
        // Page 1 is requested and pageNo is reset to 1, so its answer takes the replace branch of
        // the success listener.
        getContentList(1);
        pageNo = 1;
        return contentMapList;
    }

    /**
     * The parameter shadows the pageNo field, so the request sends the page asked for even if the
     * field changes before Volley calls getParams.
     */
    private void getContentList(final int pageNo) {
        boolean netUsable = NetWorkManager.getNewInstance().isNetworkConnected(mContext);
        // With no network, nothing is sent and loading is left as it was, so the next fling tries
        // again.
        if (netUsable) {
            loading = true;
            if (mRequestQueue == null) {
                // The queue is created on the first request and reused afterwards; onDestroy stops
                // it.
                mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                mRequestQueue.start();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.getServer() + "/meilizhi/api/activity/customer/activity",
                    listener4success, listener4error) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    // getParams runs when Volley builds the request body. The timestamp and the
                    // key that SecurityUtil.getMd5String derives from it therefore come from the
                    // same call and are sent together as checkKey and key.
                    String timestamp = SecurityUtil.getTimestamp();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("companyId", "4");
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(20));
                    params.put("type", "7");
                    params.put("checkKey", timestamp);
                    params.put("key", SecurityUtil.getMd5String(timestamp));
                    return params;
                }
            };
            mRequestQueue.add(stringRequest);
        }
    }

    Response.ErrorListener listener4error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Clearing loading lets the next fling retry the same page, because pageNo only moves
            // forward on success. Concatenating with an empty string shows the text null when the
            // error has no message.
            loading = false;
            Toast.makeText(mContext, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    Response.Listener<String> listener4success = new Response.Listener<String>() {
        @Override
        public void onResponse(String ret) {
            // pageNo here is the field, which still holds the page just requested because it only
            // moves forward below.
            loading = false;

            String code = JsonUtil.getHeaderCode(ret);
            if ("0".equals(code)) {

                JSONObject bodyJsonObject = JsonUtil.getBodyJsonObject(ret);
                if (bodyJsonObject != null) {
                    try {
                        // the answer holds no page count: after a page with rows the next one may follow
                        pageTotal = bodyJsonObject.getJSONArray("list").length() > 0 ? pageNo + 1 : pageNo - 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                List<HashMap<String, String>> tempContentList = JsonUtil.getListContentActivityMap(bodyJsonObject);
                // Page 1 replaces the list contents rather than adding to them, so a reload does
                // not duplicate rows. The adapter holds this same list object, so notifying it is
                // enough.
                if (pageNo == 1) {
                    contentActivityList.clear();
                    contentActivityList.addAll(tempContentList);
                    mAdapter.notifyDataSetChanged();
                    pageNo++;
                } else {
                    // Worked trace: page 2 returns rows, so pageTotal becomes 3, the rows are
                    // added and pageNo becomes 3. Page 3 returns none, so pageTotal becomes 2.
                    // pageNo 3 now exceeds it, the end toast shows, and later flings send nothing.
                    if (tempContentList == null || tempContentList.size() <= 0) {
                        if (pageNo > pageTotal) {
                            Toast.makeText(mContext, "数据加载完毕！！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        contentActivityList.addAll(tempContentList);
                        mAdapter.notifyDataSetChanged();
                        pageNo++;
                    }
                }
            } else {
                // Any header code other than 0 shows the server's error text and leaves paging
                // unchanged.
                Toast.makeText(mContext, JsonUtil.getHeaderErrorInfo(ret), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
