/*
 * Builds a function-center screen with an auto-rotating banner gallery, a page indicator, and a
 * two-page ViewPager of item grids whose taps open either a web page or another screen. onCreate
 * creates mStartHandler on the main looper first, because threads started in initData and initView
 * post messages to it. Message 0 advances the banner and message 1 records the account review
 * status. initData copies login values into FunctionData's static fields, starts the account
 * lookup thread, then loads the three item lists that initView binds to adapters.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.WebViewActivity;
import com.garvetix.zhanggui.adapter.FunctionAdapter;
import com.garvetix.zhanggui.adapter.FunctionGalleryAdapter;
import com.garvetix.zhanggui.adapter.FunctionViewPagerAdapter;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.FunctionData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.ItemInfo;
import com.garvetix.zhanggui.utils.DESCoder;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.widgets.CustomGallery;
import com.garvetix.zhanggui.widgets.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能
 *
 */
public class FunctionActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tv_title_text;
    private CustomGallery customGallery;//轮播图
    private PageIndicatorView pIndicatorView;//轮播图

    private ViewPager mViewPager; //功能跟更多页面
    private FunctionViewPagerAdapter mViewPagerAdapter;
    /**
     * Page order matters: index 0 is the mItemList1 grid and index 1 is the mItemList4 grid, and
     * both onClick and onPageSelected map radio buttons to these indexes.
     */
    private List<View> listView = new ArrayList<View>();
    private RadioButton rd1,rd2;

    private FunctionGalleryAdapter mGalleryAdapter;
    private FunctionAdapter adapter1,adapter2,adapter3,adapter4;

    private List<ItemInfo> mGalleryList = new ArrayList<ItemInfo>();
    private List<ItemInfo> mItemList1 = new ArrayList<ItemInfo>();
    private List<ItemInfo> mItemList4 = new ArrayList<ItemInfo>();
    /**
     * Holds the banner position reduced modulo the gallery size, so it stays inside the
     * indicator's page range.
     */
    private int galleryCurrent = 0;

    /**
     * 查询账户详细信息
     */
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Set only when message 1 arrives with lookup status "0"; otherwise it stays null and is
     * logged as "null".
     */
    private String status;// 审核状态
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);

        // Bound to the main looper so the background threads can change views only through these
        // messages.
        mStartHandler = new Handler(getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 0:
                        // Wraps to the first item after the last one; with 4 items the selection
                        // goes 0, 1, 2, 3, 0.
                        if (customGallery.getSelectedItemPosition() == mGalleryList.size() - 1)
                        {
                            customGallery.setSelection(0);
                        }else
                        {
                            customGallery.setSelection(customGallery.getSelectedItemPosition() + 1);
                        }
                        break;
                    case 1://查询账户详细信息
                        closeLoadingMask();
                        // accountInfo keeps its initial empty instance if the lookup throws,
                        // because the assignment never happens.
                        if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
                            status = accountInfo.getAuthstatus();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        findView();
        initData();
        initView();
    }

    @Override
    protected void findView()
    {
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        customGallery = (CustomGallery) findViewById(R.id.gallery);
        pIndicatorView = (PageIndicatorView) findViewById(R.id.pageindView);

        mViewPager = (ViewPager) findViewById(R.id.vp_menu);
        rd1 = (RadioButton) findViewById(R.id.radioButton1);
        rd2 = (RadioButton) findViewById(R.id.radioButton2);

    }


    @Override
    protected void initData()
    {
        // These static fields are filled before the FunctionData list getters below are called.
        FunctionData.mobile = mobile;
        FunctionData.password = password;
        FunctionData.userKey = new PreferencesUtil(this).readPrefs("userId");

        // 查询账户详细信息
        new Thread() {
            @Override
            public void run() {
                try {
                    // jsonData is a shared field, and it is written here on the background thread.
                    jsonData.put("mobile", mobile);
                    accountInfo = AccountData.getAccountData(jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent outside the try so the loading mask closes even when the lookup fails.
                mStartHandler.sendEmptyMessage(1);
            }
        }.start();

        // The lists load synchronously on the UI thread, so initView can bind them without waiting
        // for the account lookup.
        mGalleryList = FunctionData.getGalleryData();
        mItemList1 = FunctionData.getItemData1();
        mItemList4 = FunctionData.getItemData4();

    }

    @Override
    protected void initView()
    {
        tv_title_text.setText(R.string.function_title);

        mGalleryAdapter = new FunctionGalleryAdapter(this,mGalleryList);
        customGallery.setAdapter(mGalleryAdapter);
        customGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Maps gallery positions onto indicator pages; with 4 items, position 5 becomes
                // page 1.
                galleryCurrent = position % mGalleryList.size();
                pIndicatorView.setCurrentPage(galleryCurrent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        customGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ItemInfo item = mGalleryList.get(position);

                if (item != null)
                {
                    if (StringUtils.isNotEmpty(item.getLink()))
                    {
                        // Opens the link through the system ACTION_VIEW intent, unlike the grids,
                        // which open links in WebViewActivity.
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                        startActivity(it);
                    }
                }
            }
        });

        // The indicator always shows four pages, whatever the gallery list size is.
        pIndicatorView.setTotalPage(4);
        pIndicatorView.setCurrentPage(0);
        // Starts the rotation thread, which posts message 0 every three seconds.
        new pageCurrentThead().start();
        rd1.setOnClickListener(this);
        rd2.setOnClickListener(this);

        View view1 = getLayoutInflater().inflate(R.layout.function_gridview, null);
        GridView mGridview1 = (GridView) view1.findViewById(R.id.gridView);
        adapter1 = new FunctionAdapter(this, mItemList1);
        mGridview1.setAdapter(adapter1);
        mGridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ItemInfo item = mItemList1.get(position);
                // A non-empty link always wins, so the named special items below are checked only
                // when the item has no link.
                if (StringUtils.isNotEmpty(item.getLink()))

                {
                    Bundle bundle = new Bundle();
                    //微信二维码链接点击
                    if ("微信二维码".equals(item.getName())){
                        String merCode = new PreferencesUtil(FunctionActivity.this).readPrefs("merchant_no");
                        String link = item.getLink();
                        String key="YOUR_DES_KEY";
                        String iv="YOUR_DES_IV";
                        String DESCode = DESCoder.encryptMode(merCode, key, iv);
                        String uri = link+"merCode="+DESCode;
                        Log.d("","uri = "+uri);
                        bundle.putString("url", uri);
                    }else{
                        bundle.putString("url", item.getLink());
                    }
                    openActivity(WebViewActivity.class, bundle);
                }
                else if ("自主开店".equals(item.getName())){
                    Log.e("status", String.valueOf(status));
                    // Reads accountInfo directly rather than the status field, so the outcome
                    // depends on whether the background lookup has replaced the initial instance
                    // yet.
                    if ("审核通过".equals(accountInfo.getAuthstatus())) {
                        new ToastUtil(FunctionActivity.this).showShortToast("已经审核通过,请直接交易");
                    } else {
                        Intent intent = new Intent(FunctionActivity.this, item.getActivity());
                        // The "zizhu" extra tells the target activity which entry path was used;
                        // the other special item passes "saoma" instead.
                        intent.putExtra("zizhu", "zizhu");
                        startActivity(intent);
                    }
                }else if ("秒开商户\n银联收款码".equals(item.getName())){
                    Log.e("status", String.valueOf(status));
                    if ("审核通过".equals(accountInfo.getAuthstatus())) {
                        new ToastUtil(FunctionActivity.this).showShortToast("已经审核通过,请直接交易");
                    } else {
                        Intent intent = new Intent(FunctionActivity.this, item.getActivity());
                        intent.putExtra("saoma", "saoma");
                        startActivity(intent);
                    }
                }else if (item.getActivity() != null){//不是自主开店也不是秒开商户，跳到指定activity

                    Bundle bundle = new Bundle();
                    // The title is put into the bundle only when present, so the target activity
                    // may receive an empty bundle.
                    if(item.getTitle() != null){
                        bundle.putInt("title", item.getTitle());
                    }
                    openActivity(item.getActivity(),bundle);
                }



            }
        });

        listView.add(view1);

        View view4 = getLayoutInflater().inflate(R.layout.function_gridview, null);
        GridView mGridview4 = (GridView) view4.findViewById(R.id.gridView);
        adapter4 = new FunctionAdapter(this, mItemList4);
        mGridview4.setAdapter(adapter4);
        mGridview4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ItemInfo item = mItemList4.get(position);
                // Same precedence as the first grid, link before activity, but with no
                // special-name handling.
                if (StringUtils.isNotEmpty(item.getLink()))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", item.getLink());
                    Log.d("","url:" + item.getLink());
                    openActivity(WebViewActivity.class, bundle);
                }
                else if (item.getActivity() != null){

                    Bundle bundle = new Bundle();
                    if(item.getTitle() != null){
                        bundle.putInt("title", item.getTitle());
                    }
                    openActivity(item.getActivity(),bundle);

                }
            }
        });

        listView.add(view4);

        mViewPagerAdapter = new FunctionViewPagerAdapter(listView);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Page 0 is shown at start, which matches the first radio button.
        mViewPager.setCurrentItem(0);
        // 添加页卡切换监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the radio buttons in step with swipes; onClick does the opposite, moving
                // the pager when a button is tapped.
                if (arg0 == 0) {
                    rd1.setChecked(true);
                } else if (arg0 == 1) {
                    rd2.setChecked(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.radioButton1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.radioButton2:
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    class pageCurrentThead extends Thread
    {

        @Override
        public void run()
        {

            // the banner turns until its screen is destroyed
            while (!isDestroyed())
            {
                try
                {
                    // Sleeps before each post, so the first advance comes three seconds after
                    // start; an exception is logged and the loop keeps going.
                    sleep(3000);
                    mStartHandler.sendEmptyMessage(0);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
