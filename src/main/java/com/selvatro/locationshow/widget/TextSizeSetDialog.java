/*
 * Shows a dialog for editing the font size and the bold, italic and smooth flags of the hint box
 * theme, for the first or second text set as isFirst selects. initView fills the size field and
 * the three check boxes from the theme, then wires the clicks. Clicking a row toggles its box. The
 * yes button parses the size, writes all four values to the selected set, sends empty message 0 to
 * the handler and closes the dialog; the no button closes without writing anything.
 */
package com.selvatro.locationshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.HintBoxEditTheme;

/**
 * 悬浮框字体设置弹出对话框
 */
public class TextSizeSetDialog implements View.OnClickListener {
	private EditText textsize_edit;
	private CheckBox isbold,isitalics,issmooth;
	private Context context;
	private Dialog dialog;
	private Handler target_handle;
	private HintBoxEditTheme hintboxtheme;
	private boolean isFirst;
	private Button yes;
	public TextSizeSetDialog(Context _context,boolean _isFirst, Handler _handle, HintBoxEditTheme _hintboxtheme) {
		this.context=_context;
		this.isFirst=_isFirst;
		this.target_handle=_handle;
		this.hintboxtheme=_hintboxtheme;
		initView();
	}
	private void initView() {
		dialog=new Dialog(context, R.style.dialog_Theme);
		View view=LayoutInflater.from(context).inflate(R.layout.view_textsize_dialog, null);
		textsize_edit=(EditText) view.findViewById(R.id.textsize_edit);
		RelativeLayout isbold_rel=(RelativeLayout) view.findViewById(R.id.isbold_rel),
				isitalics_rel=(RelativeLayout) view.findViewById(R.id.isitalics_rel),
				issmooth_rel=(RelativeLayout) view.findViewById(R.id.issmooth_rel);
		isbold=(CheckBox) view.findViewById(R.id.isbold);
		isitalics=(CheckBox) view.findViewById(R.id.isitalics);
		issmooth=(CheckBox) view.findViewById(R.id.issmooth);
		Button no=(Button)view.findViewById(R.id.no);
		yes=(Button) view.findViewById(R.id.yes);
		
		// Appending "" turns the int into text, since setText with an int would treat it as a
		// resource id.
		textsize_edit.setText((isFirst ? hintboxtheme.getTextSize() : hintboxtheme.getTextSize2())+"");
		isbold.setChecked(isFirst ? hintboxtheme.getTextBold() : hintboxtheme.getTextBold2());
		isitalics.setChecked(isFirst ? hintboxtheme.getTextItalics() : hintboxtheme.getTextItalics2());
		issmooth.setChecked(isFirst ? hintboxtheme.getTextSmooth() : hintboxtheme.getTextSmooth2());
		
		// The listeners go on the rows, so a click anywhere on a row toggles that row's box
		// through setCheckBoxState.
		isbold_rel.setOnClickListener(this);
		isitalics_rel.setOnClickListener(this);
		issmooth_rel.setOnClickListener(this);
		no.setOnClickListener(this);
		yes.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isbold_rel:
			setCheckBoxState(isbold);
			break;
		case R.id.isitalics_rel:
			setCheckBoxState(isitalics);
			break;
		case R.id.issmooth_rel:
			setCheckBoxState(issmooth);
			break;
		case R.id.yes:
			// A size that is not a number is refused, and the dialog stays open.
			int textSize;
			try {
				// An empty field or an entry such as "12.5" throws here. An entry such as "-3"
				// parses and is stored as it is.
				textSize = Integer.parseInt(textsize_edit.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(context, "字体大小请填写数字", Toast.LENGTH_LONG).show();
				break;
			}
			if (isFirst) {
				hintboxtheme.setTextSize(textSize);
				hintboxtheme.setTextBold(isbold.isChecked());
				hintboxtheme.setTextItalics(isitalics.isChecked());
				hintboxtheme.setTextSmooth(issmooth.isChecked());
			}else {
				hintboxtheme.setTextSize2(textSize);
				hintboxtheme.setTextBold2(isbold.isChecked());
				hintboxtheme.setTextItalics2(isitalics.isChecked());
				hintboxtheme.setTextSmooth2(issmooth.isChecked());
			}
			
			// The handler is notified only after all four values are written to the theme.
			target_handle.sendEmptyMessage(0);
			dialog.cancel();
			break;
		case R.id.no:
			dialog.cancel();
			break;
		}
	}
	/**
	 * 设置checkbox的开关
	 */
	private void setCheckBoxState(CheckBox check) {
		if (check.isChecked()) {
			check.setChecked(false);
		}else {
			check.setChecked(true);
		}
	}

}
