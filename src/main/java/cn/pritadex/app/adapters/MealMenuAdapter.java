/*
 * Fills item_meal_menu rows from Specialty entries, each showing the specialty's subject, its
 * description and its first image, with the image resized from the screen width before loading.
 * Rows are recycled through a ViewHolder stored as the view tag, and setSpecialtys only swaps the
 * list reference, so the caller must then call notifyDataSetChanged.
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
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.ImageUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MealMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<Specialty> specs;
    private Context mContext;

    public MealMenuAdapter(Context context, List<Specialty> specs) {
        mInflater = LayoutInflater.from(context);
        this.specs = specs;
        mContext = context;
    }

    public void setSpecialtys(List<Specialty> specs) {
        this.specs = specs;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return specs == null? 0: specs.size();
    }

    @Override
    public Specialty getItem(int pos) {
        // Throws on a null list or an out-of-range pos; list views ask only for positions under
        // getCount.
        return specs.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row returns the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_meal_menu, parent, false);
            holder.tvDiscription = (TextView)convertView.findViewById(R.id.tvDiscription);
            holder.tvMenuName = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.icMenuPic = (ImageView)convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 解决屏幕自适应
		int ws = DeviceUtil.getScreenWidth(); // 获取屏幕宽度
		// The image spans the screen width less 39 on each side, with height width/1.6: a 720 px
		// screen gives 642 wide and (int)(642/1.6) = 401 high.
		int defaultWidth = ws - 39 - 39;
		int defaultHeight = (int) (defaultWidth / 1.6); // 计算image高度
		// 设置image高度
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) holder.icMenuPic
				.getLayoutParams();
		ps.height = defaultHeight;
		ps.width = defaultWidth;
		holder.icMenuPic.setLayoutParams(ps);
        
        Specialty specialty = getItem(position);
        holder.tvMenuName.setText(specialty.getSubject());
        // Clearing the text when the description is null or empty stops a recycled row from
        // showing an old description.
        if(StringUtils.isNotEmpty(specialty.getDiscription())){
        	holder.tvDiscription.setText(specialty.getDiscription());
        } else {
        	holder.tvDiscription.setText("");
        }        
        ImageUtil.loadImg(mContext, specialty.getSrc1(), holder.icMenuPic);
        return convertView;
    }

    static class ViewHolder {
    	TextView tvMenuName;
    	TextView tvDiscription;
    	ImageView icMenuPic;
    }

}
