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

/**
 * List adapter over NumberInfo rows, each with a header line, a content line and a check box that
 * mirrors isSelected.
 */
public class NumberAdapter extends ArrayAdapter {

    private Context context;
    private List<NumberInfo> infos;

    public NumberAdapter(Context context, List<NumberInfo> mobileModels) {
        super(context, 0, mobileModels);
        this.context = context;
        this.infos = mobileModels;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NumberInfo mobileModel = null;
        // With a null list, the row is still inflated and returned, but no text is set.
        if (infos != null) {
            mobileModel = infos.get(position);
        }

        MyHolder holder = null;
        if (view != null) {
            holder = (MyHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_number, parent, false);

            holder = new MyHolder();
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content_item);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name_item);
            holder.imgvGoto = (CheckBox) view.findViewById(R.id.imgv_item);
            view.setTag(holder);
        }

        if (mobileModel != null) {
        	String record_info = "";
        	// Type 6 shows name and location only. Every other type shows number and location,
        	// prefixed by the name only when it differs from the number. Example: name "Amy" and
        	// number "123" give "Amy  123  loc".
        	if(mobileModel.getType() == 6){
        		record_info += mobileModel.getName()+"  "+mobileModel.getLocation();
        	}else if(mobileModel.getType() == 7){
        		if(mobileModel.getName().equals(mobileModel.getNumber())){
        			record_info += "";
        		}else{
        			record_info += mobileModel.getName()+"  ";
        		}
        		record_info += mobileModel.getNumber()+"  "+mobileModel.getLocation();
        	}else{
        		if(mobileModel.getName().equals(mobileModel.getNumber())){
        			record_info += "";
        		}else{
        			record_info += mobileModel.getName()+"  ";
        		}
        		record_info += mobileModel.getNumber()+"  "+mobileModel.getLocation();
        	}
            holder.tvName.setText("" + record_info);
            holder.tvContent.setText("" + mobileModel.getContent());
            
            // The check state is set in both branches because a recycled row would otherwise keep
            // the previous row's state.
            if(mobileModel.isSelected()){
            	holder.imgvGoto.setChecked(true);
            }else{
            	holder.imgvGoto.setChecked(false);
            }
        }

        return view;
    }

    class MyHolder {
        public TextView tvName;
        public TextView tvContent;
        public CheckBox imgvGoto;
    }
}
