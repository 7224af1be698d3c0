/*
 * Provides a reusable title bar that AndroidAnnotations inflates from head_view_layout. It binds
 * each field to the child view with the same id and routes clicks on back, personalProfile and
 * pubMeal to the same-named methods. It keeps the hosting Activity so it can finish it or start
 * other screens.
 */
package cn.pritadex.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.activities.PersonalProfileActivity_;
import cn.pritadex.app.activities.PubMealActivity_;
import cn.pritadex.app.utils.ViewUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.head_view_layout)
public class HeadView extends RelativeLayout {

    @ViewById
    TextView title;
    @ViewById
    View filter;
    @ViewById
    View share;
    @ViewById
    View save;
    @ViewById
    View pubMeal;
    @ViewById
    View personalProfile;
    @ViewById
    View back;
    @ViewById
    View headViewLy;
    @ViewById
    View confirmMealMenu;

    Activity mActivity;

    /**
     * The context is cast to Activity, so the view must be created with an Activity context or
     * construction throws ClassCastException.
     */
    public HeadView(Context con){
        super(con);
        this.mActivity = (Activity)con;
    }
    public HeadView(Context con, AttributeSet attrs){
        super(con, attrs);
        this.mActivity = (Activity)con;
    }

    /**
     * Injected fields are set only after the generated subclass inflates the layout, so this and
     * the show methods need the bar to be fully created first.
     */
    public void setTitle(String title){
        this.title.setText(title);
    }

    /**
     * Colors the inner headViewLy child rather than this RelativeLayout itself.
     */
    @Override
    public void setBackgroundColor(int color){
        this.headViewLy.setBackgroundColor(color);
    }

    @Click
    void back(){
        this.mActivity.finish();
    }

    @Click
    void personalProfile(){
        PersonalProfileActivity_.intent(mActivity).start();
    }

    @Click
    void pubMeal(){
        PubMealActivity_.intent(mActivity).start();
    }

    public void showPubMeal(){
        ViewUtils.setGone(pubMeal, false);
    }

    public void hideBack(){
        ViewUtils.setGone(back, true);
    }

    /**
     * Passes back the same flag as hideBack, and passes the other two the same flag as
     * showPubMeal.
     */
    public void showPersonalProfile(){
        ViewUtils.setGone(back, true);
        ViewUtils.setGone(personalProfile, false);
        ViewUtils.setGone(pubMeal, false);
    }

    public void showConfirmMealMenu(){
        ViewUtils.setGone(confirmMealMenu, false);
    }

    public void showSave(){
        ViewUtils.setGone(save, false);
    }

    public void showShare(){
        ViewUtils.setGone(share, false);
    }

    public void showFilter(){
        ViewUtils.setGone(filter, false);
    }



}
