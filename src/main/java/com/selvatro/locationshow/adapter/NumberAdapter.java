/*
 * Turns NumberInfo rows into list cells that show a name/number/location line, a content line and
 * a checkbox that follows the row's selection flag. ArrayAdapter gets its count and items from the
 * same list that getView reads through infos.
 */
package com.selvatro.locationshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.NumberInfo;

import java.util.List;

public class NumberAdapter extends ArrayAdapter {

    private Context context;
    private List<NumberInfo> infos;

    public NumberAdapter(Context context, List<NumberInfo> numberInfos) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, numberInfos);
        this.context = context;
        this.infos = numberInfos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NumberInfo numberInfo = null;
        // When infos is null, the view is returned with nothing bound to it.
        if (infos != null) {
            numberInfo = infos.get(position);
        }

        MyHolder holder = null;
        if (view != null) {
            holder = (MyHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_number, parent, false);

            holder = new MyHolder();
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content_item);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name_item);
            holder.cbSelected = (CheckBox) view.findViewById(R.id.imgv_item);
            view.setTag(holder);
        }

        if (numberInfo != null) {
        	String record_info = "";
        	// Type 6 shows the name and location. Every other type shows the name only when it
        	// differs from the number, then the number and location. For example, "Bob",
        	// "5551234", "Paris" gives "Bob  5551234  Paris", but a name equal to the number gives
        	// "5551234  Paris".
        	if(numberInfo.getType() == 6){
        		record_info += numberInfo.getName()+"  "+numberInfo.getLocation();
        	}else if(numberInfo.getType() == 7){
        		if(numberInfo.getName().equals(numberInfo.getNumber())){
        			record_info += "";
        		}else{
        			record_info += numberInfo.getName()+"  ";
        		}
        		record_info += numberInfo.getNumber()+"  "+numberInfo.getLocation();
        	}else{
        		if(numberInfo.getName().equals(numberInfo.getNumber())){
        			record_info += "";
        		}else{
        			record_info += numberInfo.getName()+"  ";
        		}
        		record_info += numberInfo.getNumber()+"  "+numberInfo.getLocation();
        	}
            // The "" + concatenation turns a null content into the text "null" instead of passing
            // null to setText.
            holder.tvName.setText("" + record_info);
            holder.tvContent.setText("" + numberInfo.getContent());
            
            // setChecked runs in both branches, so a recycled row never keeps the check state of
            // the row it showed before.
            if(numberInfo.isSelected()){
            	holder.cbSelected.setChecked(true);
            }else{
            	holder.cbSelected.setChecked(false);
            }
        }

        return view;
    }

    class MyHolder {
        public TextView tvName;
        public TextView tvContent;
        public CheckBox cbSelected;
    }
}
