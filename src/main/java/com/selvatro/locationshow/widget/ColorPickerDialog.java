/*
 * Shows a dialog for choosing either the first or the second text colour of the hint box theme, as
 * IsFirst selects. A colour can be picked on ColorPickerView, whose callback writes six hex digits
 * into the text field, or typed in directly. A TextWatcher checks each six-character entry with
 * MyUtils.compare, records the result in IsRight, and moves the picker's centre colour to a valid
 * entry. The yes button saves the field's value to the theme, notifies the handler and closes the
 * dialog; otherwise it shows a toast.
 */
package com.selvatro.locationshow.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.HintBoxEditTheme;
import com.selvatro.locationshow.utils.MyUtils;

/**
 * 悬浮框文字颜色设置弹出对话框
 */
public class ColorPickerDialog implements View.OnClickListener {
	private ColorPickerView colorview;
	private EditText color_edit;
	private Context context;
	private Dialog dialog;
	private Handler target_handle;
	private HintBoxEditTheme hintboxtheme;
	private boolean IsFirst;
	/**
	 * Holds the last colour reported by the picker. The yes button saves from the text field, not
	 * from this value.
	 */
	private int choose_color;
	// True at first: the field starts with the current colour, six hex digits, set before the
	// text watcher that checks later edits is added.
	private boolean IsRight=true;
	public ColorPickerDialog(Context _context, boolean _IsFirst,int height,int width,Handler _handle, HintBoxEditTheme _hintboxtheme) {
		this.context=_context;
		this.IsFirst=_IsFirst;
		this.hintboxtheme=_hintboxtheme;
		this.target_handle=_handle;
		initView(height,width);
	}
	
	private void initView(int height,int width) {
		dialog=new Dialog(context, R.style.dialog_Theme);
		View view=LayoutInflater.from(context).inflate(R.layout.view_textcolor_dialog, null);
		color_edit=(EditText) view.findViewById(R.id.color_edit);
		Button no=(Button)view.findViewById(R.id.no);
		Button yes=(Button) view.findViewById(R.id.yes);
		// Reads whichever of the two theme colours this dialog edits, to fill both the field and
		// the picker's centre.
		int textColor = IsFirst ? hintboxtheme.getTextColor() : hintboxtheme.getTextColor2();
		color_edit.setText(MyUtils.setColor(textColor));
		LinearLayout color_linear=(LinearLayout) view.findViewById(R.id.color_linear);
		no.setOnClickListener(this);
		yes.setOnClickListener(this);
		
		colorview=new ColorPickerView(context, height, width,new ColorPickerView.OnColorChangedListener(){
			@Override
			public void colorChanged(int color) {
				choose_color=color;
				// Setting the text fires the watcher, so a picked colour is checked and sent back
				// to the picker's centre as well.
				color_edit.setText(MyUtils.setColor(choose_color));
			}
		});
		colorview.setCenterColor(MyUtils.setColor(textColor));
		//文字颜色更改监听
		color_edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only entries of exactly six characters are checked. Shorter or longer text
				// leaves IsRight as it was, which is why the yes button also checks the length.
				if (s.length()==6) {
					boolean IsOk=MyUtils.compare(s.toString());
					if (IsOk) {
						IsRight=true;
						colorview.setCenterColor(MyUtils.changenum(s.toString(), 0, true));
					}else {
						IsRight=false;
						new AlertDialog.Builder(context).setMessage("\u53ea\u80fd\u8f93\u5165\ufffd?~9\u201d\ufffd?a~f\u201d\u7b49\u53c2\u6570").setNegativeButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					}
				}
			 } 
		});
		color_linear.addView(colorview);
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			// Saving needs both six characters and a passing last check, so six invalid characters
			// are refused.
			if (color_edit.getText().toString().length()==6&&IsRight) {
				if (IsFirst) {
					hintboxtheme.setTextColor(MyUtils.hexToColor(color_edit.getText().toString()));
				}else {
					hintboxtheme.setTextColor2(MyUtils.hexToColor(color_edit.getText().toString()));
				}
				// Empty message 0 is sent to the handler only after the theme has been updated.
				target_handle.sendEmptyMessage(0);
				dialog.cancel();
			}else {
				Toast.makeText(context, "颜色请点击圆环或填写16进制的RGB颜色", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.no:
			dialog.cancel();
			break;
		}
	}
}
