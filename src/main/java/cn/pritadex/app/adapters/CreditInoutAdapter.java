package cn.pritadex.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.CreditRecord;

import java.util.List;

public class CreditInoutAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<CreditRecord> orderUsers;
    private Activity mContext;

    public CreditInoutAdapter(Activity context, List<CreditRecord> specs) {
        mInflater = LayoutInflater.from(context);
        this.orderUsers = specs;
        mContext = context;
    }

    public void setCreditRecords(List<CreditRecord> specs) {
        this.orderUsers = specs;
    }

    @Override
    public int getCount() {
        return orderUsers == null? 0: orderUsers.size();
    }

    @Override
    public CreditRecord getItem(int pos) {
        return orderUsers.get(pos);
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
            convertView = mInflater.inflate(R.layout.item_credit_inout, parent, false);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.tvInout = (TextView)convertView.findViewById(R.id.tvInout);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        CreditRecord fan = getItem(position);
        holder.tvContent.setText(fan.getContent());
        holder.tvInout.setText(fan.getInout()+"");
        holder.tvDate.setText(fan.getCreatedate());
        return convertView;
    }


    static class ViewHolder {
    	TextView tvContent;
        TextView tvDate;
        TextView tvInout;
    }

}
