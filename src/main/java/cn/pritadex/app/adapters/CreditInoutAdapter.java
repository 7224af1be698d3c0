/*
 * Binds CreditRecord entries to item_credit_inout rows showing each record's content, in/out value
 * and creation date. Rows are recycled through a ViewHolder kept as the view's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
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
    private List<CreditRecord> creditRecords;
    private Activity mContext;

    public CreditInoutAdapter(Activity context, List<CreditRecord> creditRecords) {
        mInflater = LayoutInflater.from(context);
        this.creditRecords = creditRecords;
        mContext = context;
    }

    /**
     * Only replaces the reference; the list redraws once the caller invokes notifyDataSetChanged.
     */
    public void setCreditRecords(List<CreditRecord> creditRecords) {
        this.creditRecords = creditRecords;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be built before data arrives.
        return creditRecords == null? 0: creditRecords.size();
    }

    @Override
    public CreditRecord getItem(int pos) {
        return creditRecords.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports the same id, 0.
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
            // The holder rides on the tag so a recycled convertView skips the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        CreditRecord record = getItem(position);
        holder.tvContent.setText(record.getContent());
        // Appending "" turns the value into its String form before it reaches setText.
        holder.tvInout.setText(record.getInout()+"");
        holder.tvDate.setText(record.getCreatedate());
        return convertView;
    }


    static class ViewHolder {
    	TextView tvContent;
        TextView tvDate;
        TextView tvInout;
    }

}
