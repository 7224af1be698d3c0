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

    public MealLikeAdapter(Context context, List<Meal> specs) {
        mInflater = LayoutInflater.from(context);
        this.meals = specs;
        mContext = context;
    }

    public void setMeals(List<Meal> specs) {
        this.meals = specs;
    }

    @Override
    public int getCount() {
        return meals == null? 0: meals.size();
    }

    @Override
    public Meal getItem(int pos) {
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
            holder.tvMenuName = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.tvDisc = (TextView)convertView.findViewById(R.id.tvDiscription);
            holder.icMenuPic = (ImageView)convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 解决屏幕自适应
		int ws = DeviceUtil.getScreenWidth(); // 获取屏幕宽度
		int defaultWidth = ws - 39 - 39;
		int defaultHeight = (int) (defaultWidth / 1.6); // 计算image高度
		// 设置image高度
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) holder.icMenuPic
				.getLayoutParams();
		ps.height = defaultHeight;
		ps.width = defaultWidth;
		holder.icMenuPic.setLayoutParams(ps);
        
        Meal site = getItem(position);
        holder.tvMenuName.setText(site.getSubject());
        if(StringUtils.isNotEmpty(site.getDiscription())){
        	holder.tvDisc.setText(site.getDiscription());
        } else {
        	holder.tvDisc.setText("");
        }        
        ImageUtil.loadImg(mContext, site.getSrc1(), holder.icMenuPic);
        return convertView;
    }

    static class ViewHolder {
    	TextView tvMenuName;
    	TextView tvDisc;
    	ImageView icMenuPic;
    }

}
