/*
 * Lists Meal entries in item_meal_menu rows with subject, description and an image sized to the
 * screen width, reusing rows through a ViewHolder kept in the view tag. The list is held by
 * reference and replaced with setMeals, which leaves redrawing to the caller through
 * notifyDataSetChanged.
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Meal;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MealLikeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<Meal> meals;
    private Context mContext;

    public MealLikeAdapter(Context context, List<Meal> meals) {
        mInflater = LayoutInflater.from(context);
        this.meals = meals;
        mContext = context;
    }

    public void setMeals(List<Meal> meals) {
        this.meals = meals;
    }

    @Override
    public int getCount() {
        return meals == null? 0: meals.size();
    }

    @Override
    public Meal getItem(int pos) {
        // Throws on a null list or an out-of-range pos; list views request only positions below
        // getCount.
        return meals.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_meal_menu, parent, false);
            holder.tvSubject = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.tvDisc = (TextView)convertView.findViewById(R.id.tvDiscription);
            holder.ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 解决屏幕自适应
		int ws = DeviceUtil.getScreenWidth(); // 获取屏幕宽度
		// Width is the screen width minus 39 on each side, and height follows a 1.6:1 ratio: a
		// 1080 px screen gives 1002 by (int)(1002/1.6) = 626. The cast needs the ImageView to sit
		// inside a LinearLayout.
		int defaultWidth = ws - 39 - 39;
		int defaultHeight = (int) (defaultWidth / 1.6); // 计算image高度
		// 设置image高度
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) holder.ivImage
				.getLayoutParams();
		ps.height = defaultHeight;
		ps.width = defaultWidth;
		holder.ivImage.setLayoutParams(ps);
        
        Meal meal = getItem(position);
        holder.tvSubject.setText(meal.getSubject());
        // A null or empty description writes an empty string, so a recycled row does not keep the
        // previous meal's text.
        if(StringUtils.isNotEmpty(meal.getDiscription())){
        	holder.tvDisc.setText(meal.getDiscription());
        } else {
        	holder.tvDisc.setText("");
        }        
        ImageUtil.loadImg(mContext, meal.getSrc1(), holder.ivImage);
        return convertView;
    }

    static class ViewHolder {
    	TextView tvSubject;
    	TextView tvDisc;
    	ImageView ivImage;
    }

}
