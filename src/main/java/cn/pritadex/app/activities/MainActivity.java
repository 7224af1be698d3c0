/*
 * Shows nearby meals in a pager, two meals per page, and fetches the next page of results as the
 * user nears the end. loadMeals posts the page number, page size and stored location. Its callback
 * turns the returned meals into HomePagerFragment pages appended to the shared fragments list. The
 * first response creates the adapter and records totalPage; later responses hand the grown list to
 * the adapter. onPageSelected requests the next result page when the second-to-last pager page is
 * selected and more pages remain.
 */
package cn.pritadex.app.activities;

import android.support.v4.view.ViewPager;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.HomePagerAdapter;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.bean.MealList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.fragments.HomePagerFragment;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.PreferenceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.MyViewPager;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener
{
    @ViewById
    HeadView headView;
    @ViewById
    MyViewPager viewPager;

    HomePagerAdapter pagerAdapter;
    /**
     * Grows across loads and is never cleared; the adapter receives this same list each time.
     */
    private List<HomePagerFragment> fragments;

    private int totalPage = 0;
    /**
     * 1-based result page to request; only onPageSelected increments it, before calling loadMeals.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    @AfterViews
    void initActivity()
    {
        headView.setTitle("饭局");
        headView.showPersonalProfile();
        fragments = new ArrayList<>();
        viewPager.setOnPageChangeListener(this);
        loadMeals();
    }


    private void loadMeals()
    {
        // Only warns the user; the request below is still sent.
        if(!DeviceUtil.isNetworkAvailable(mContext))
            UIHelper.toastMessage(mContext,R.string.network_not_connected);

        RequestParams params = new RequestParams();
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize",""+pageSize);
        params.put("distance", "0");
        // Location is read from preferences under "loc_longitude" and "loc_latitude".
        params.put("longitude", PreferenceUtil.getPreferences(mContext, "loc_longitude"));
        params.put("latitude", PreferenceUtil.getPreferences(mContext, "loc_latitude"));
        AsyncTaskUtil.doPost(mContext, "http://www.dinnerapp.example/api/meal/nearby", params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(ResultHelper result) {
                MealList mealList = result.parseObj(MealList.class);
                dealFragments(mealList.getList());

                // The first result page creates the adapter and records totalPage, which later
                // loads reuse.
                if(pageNumber == 1)
                {
                    totalPage = mealList.getTotalPage();
                    pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                }
                else
                {
                    pagerAdapter.setFragments(fragments);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }, "正在加载");
    }

    private void dealFragments(List<Meal> meals)
    {
        // Groups meals in pairs: 5 meals give pages [1,2], [3,4] and [5]. An odd leftover keeps
        // its own page and is not merged with the next load's meals.
        List<Meal> tempMeals = new ArrayList<>();

        for(int i = 0 ; i < meals.size() ; i++)
        {
            tempMeals.add(meals.get(i));
            if(tempMeals.size() % 2 == 0)
            {
                fragments.add(new HomePagerFragment(mContext,tempMeals));
                // A fresh list after each pair keeps every fragment's meal list separate.
                tempMeals = new ArrayList<>();
            }

        }
        if(!tempMeals.isEmpty())
            fragments.add(new HomePagerFragment(mContext,tempMeals));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The next load starts only when exactly the second-to-last page is selected. For example,
        // 20 meals make 10 pages, and selecting index 8 requests page 2 if totalPage is above 1.
        if(position == fragments.size() -2 && pageNumber <totalPage)
        {
            pageNumber++;
            loadMeals();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
