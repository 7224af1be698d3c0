/*
 * Turns Message entries into item_message rows whose subject text depends only on each message's
 * type. getView inflates a row once, caches its TextViews in a ViewHolder held as the view tag,
 * and on every bind, new or recycled, rewrites the subject. setMessages replaces the list without
 * a redraw, so callers follow it with notifyDataSetChanged.
 */
package cn.pritadex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.bean.Message;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<Message> msges;
    private Context mContext;

    public MessageAdapter(Context context, List<Message> msges) {
        mInflater = LayoutInflater.from(context);
        this.msges = msges;
        mContext = context;
    }

    public void setMessages(List<Message> messages) {
        this.msges = messages;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return msges == null? 0: msges.size();
    }

    @Override
    public Message getItem(int pos) {
        // Direct list access: a null list or a pos outside 0..getCount()-1 throws.
        return msges.get(pos);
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
            convertView = mInflater.inflate(R.layout.item_message, parent, false);
            holder.tvSubject = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
            holder.tvTotalPrice = (TextView)convertView.findViewById(R.id.tvTotalPrice);
            holder.tvPurchaseNum = (TextView)convertView.findViewById(R.id.tvPurchaseNum);
            holder.tvPostition = (TextView)convertView.findViewById(R.id.tvPostition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Type 1 shows "关注", and every other value, including 0 or negatives, shows "预订". Both
        // branches write the text, so a recycled row never keeps a stale label.
        if(1 == getItem(position).getType()){
                holder.tvSubject.setText("关注");
        } else{
                holder.tvSubject.setText("预订");
        }
        return convertView;
    }

    static class ViewHolder {
    	TextView tvSubject;
    	TextView tvPrice;
    	TextView tvTotalPrice;
    	TextView tvPurchaseNum;
    	TextView tvPostition;
    	TextView tvMessageDate;
    }

}
