/*
 * Shows a given list of meals in a grid and opens a meal's detail screen when its cell is tapped.
 * The context and list come in through the constructor and are kept in fields. onCreateView
 * inflates the page layout and binds the grid's adapter to that same list. On a click it starts
 * MealDetailActivity_ with the tapped Meal as the "mMeal" extra.
 */
package cn.pritadex.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.MealDetailActivity_;
import cn.pritadex.app.adapters.HomeGridViewAdapter;
import cn.pritadex.app.bean.Meal;

import java.util.List;

/**
 * One page of the home pager: its meals in a grid; tapping one opens its detail.
 */
public class HomePagerFragment extends Fragment {

    private Context mContext;
    private List<Meal> meals;

    public HomePagerFragment(Context context, List<Meal> meals) {
        this.mContext = context;
        this.meals = meals;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_pager, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new HomeGridViewAdapter(mContext, meals));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes meals directly because the adapter was built on this
                // same list.
                MealDetailActivity_.intent(mContext).extra("mMeal", meals.get(position)).start();
            }
        });
        return view;
    }
}
