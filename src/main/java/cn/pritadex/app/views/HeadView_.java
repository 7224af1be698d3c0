package cn.pritadex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.pritadex.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates head_view_layout into itself and binds the fields and click handlers
 * declared in HeadView.
 */
public final class HeadView_
        extends HeadView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HeadView_(Context context) {
        super(context);
        init_();
    }

    public HeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For views created in code. No XML inflation calls onFinishInflate in that case, so it is
     * called here to inflate and bind before returning.
     */
    public static HeadView build(Context context) {
        HeadView_ instance = new HeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // This guard stops the layout being inflated twice when both build() and the framework
        // invoke this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.head_view_layout, this);
            // Runs after inflate so that findViewById can see the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier so the registration lands there. The
        // previous notifier is then restored so other views' registrations are not captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HeadView build(Context context, AttributeSet attrs) {
        HeadView_ instance = new HeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pubMeal = hasViews.findViewById(R.id.pubMeal);
        save = hasViews.findViewById(R.id.save);
        title = ((TextView) hasViews.findViewById(R.id.title));
        filter = hasViews.findViewById(R.id.filter);
        confirmMealMenu = hasViews.findViewById(R.id.confirmMealMenu);
        share = hasViews.findViewById(R.id.share);
        personalProfile = hasViews.findViewById(R.id.personalProfile);
        headViewLy = hasViews.findViewById(R.id.headViewLy);
        back = hasViews.findViewById(R.id.back);
        // A view absent from the layout stays null and gets no listener. Only pubMeal, back and
        // personalProfile receive click handlers here.
        if (pubMeal != null) {
            pubMeal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeadView_.this.pubMeal();
                }
            });
        }
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeadView_.this.back();
                }
            });
        }
        if (personalProfile != null) {
            personalProfile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeadView_.this.personalProfile();
                }
            });
        }
    }
}
