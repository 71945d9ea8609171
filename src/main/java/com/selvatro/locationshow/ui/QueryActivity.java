/*
 * Number-lookup screen driven by an on-screen keypad. Digit and delete buttons edit the typed
 * string textStr, and every edit reruns doQuery so the result panel updates live. doQuery asks
 * LocalUtil for a location, splits its space-separated answer into area code, location and brand,
 * and shows either a three-line result or the NORESULT template. setCopyView enables the copy
 * button only when the shown text is not NORESULT, and that button puts the last successful
 * result, held in textStr_result, on the clipboard.
 */
package com.selvatro.locationshow.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

public class QueryActivity extends BaseActivity implements View.OnClickListener {

	private TextView numberTv;
	private TextView resultTv;
	private Button copyBtn;
	private Button oneBtn;
	private Button twoBtn;
	private Button threeBtn;
	private Button fourBtn;
	private Button fiveBtn;
	private Button sixBtn;
	private Button sevenBtn;
	private Button eightBtn;
	private Button nineBtn;
	private Button zeroBtn;
	private Button queryBtn;
	private Button deleBtn;
	
	/**
	 * Empty-result template. doQuery and setCopyView detect a miss by comparing with this exact
	 * string, so a real result must never be identical to it.
	 */
	private static final String NORESULT="查询号码："+"\n"+"归属地："+"\n"+"号码卡品牌："; 
	/**
	 * Digits typed so far. It starts empty rather than null, so the length checks in inputNumber,
	 * deleNumber and doQuery never see null.
	 */
	private String textStr="";
	/**
	 * Last successful result text, written only when doQuery finds a location. A later miss leaves
	 * it unchanged but disables the copy button, so it reaches the clipboard only while it matches
	 * the shown result.
	 */
	private String textStr_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_query);

		MyUtils.setTopView(this, "号码归属地查询");
		initViews();
		settuijian(this);
	}

	private void initViews() {
		numberTv = (TextView) findViewById(R.id.query_number_text);
		resultTv = (TextView) findViewById(R.id.query_result);
		copyBtn = (Button) findViewById(R.id.query_copy);
		oneBtn = (Button) findViewById(R.id.one);
		twoBtn = (Button) findViewById(R.id.two);
		threeBtn = (Button) findViewById(R.id.three);
		fourBtn = (Button) findViewById(R.id.four);
		fiveBtn = (Button) findViewById(R.id.five);
		sixBtn = (Button) findViewById(R.id.six);
		sevenBtn = (Button) findViewById(R.id.seven);
		eightBtn = (Button) findViewById(R.id.eight);
		nineBtn = (Button) findViewById(R.id.nine);
		zeroBtn = (Button) findViewById(R.id.zero);
		queryBtn = (Button) findViewById(R.id.query);
		deleBtn = (Button) findViewById(R.id.delete);
		
		copyBtn.setOnClickListener(this);
		oneBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		threeBtn.setOnClickListener(this);
		fourBtn.setOnClickListener(this);
		fiveBtn.setOnClickListener(this);
		sixBtn.setOnClickListener(this);
		sevenBtn.setOnClickListener(this);
		eightBtn.setOnClickListener(this);
		nineBtn.setOnClickListener(this);
		zeroBtn.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		deleBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		 // Each keypad digit goes to inputNumber and delete goes to deleNumber. The query button
		 // reruns doQuery without the delete flag, so pressing it with nothing typed shows the
		 // prompt.
		 switch (v.getId()) {
		case R.id.query_copy:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cm.setText(textStr_result); 
			
			showMsg("复制成功");
			break;
			
		case R.id.one:
			inputNumber(1);
			break;
			
		case R.id.two:
			inputNumber(2);
			break;
			
		case R.id.three:
			inputNumber(3);
			break;
			
		case R.id.four:
			inputNumber(4);
			break;
			
		case R.id.five:
			inputNumber(5);
			break;
			
		case R.id.six:
			inputNumber(6);
			break;
			
		case R.id.seven:
			inputNumber(7);
			break;
			
		case R.id.eight:
			inputNumber(8);
			break;
			
		case R.id.nine:
			inputNumber(9);
			break;
			
		case R.id.query:
			doQuery(false);
			break;
			
		case R.id.zero:
			inputNumber(0);
			break;
			
		case R.id.delete:
			deleNumber();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 输入数字
	 * @param number 输入的数字
	 */
	private void inputNumber(int number) {
		
		// Input is capped at 11 digits. A press past the cap adds nothing but still reruns the
		// lookup.
		if(textStr.length()<11){
			numberTv.setTextColor(getResources().getColor(R.color.black));
			textStr += number;
			numberTv.setText(textStr.trim());
		}
		
		doQuery(false);
	}
	
	/**
	 * 删除数字
	 */
	private void deleNumber() {
		
		if(textStr.length()>0){
			numberTv.setTextColor(getResources().getColor(R.color.black));
			textStr = textStr.substring(0,textStr.length()-1); 
			numberTv.setText(textStr.trim());
		}
		// Once the last digit is removed, the field shows the grey hint instead of empty text.
		if(textStr.length()==0){
			numberTv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			numberTv.setText("请输入7-10位纯数字");
		}
		
		// Passes true so that emptying the field resets the panel to NORESULT instead of showing
		// the enter-a-number prompt.
		doQuery(true);
	}
	
	/**
	 * 查询号码归属地
	 * @param isDele 仅用于删除判断
	 */
	private void doQuery(boolean isDele) {
		
		// Without isDele, empty input stops here with a prompt. Deletion falls through so the
		// panel is reset.
		if(!isDele&&(textStr==null||textStr.equals("")||textStr.length()==0)){
			showMsg("请先输入要查询的号码");
			return;
		}
		
		String result="";
		// For digit-only input the byte count equals the length, so a lookup needs at least three
		// digits. For example, "13" shows NORESULT, while "138" consults LocalUtil.
		if(textStr.length()>=3||textStr.getBytes().length>=4){
			String areano="",location="",brand="";
			boolean isCityName=false;
			// More encoded bytes than characters means the input holds non-ASCII text, which is
			// treated as a city name and resolved to an area code.
			if(textStr.getBytes().length>textStr.length()){
				// 输入含汉字时按城市名查询区号
				isCityName=true;
				String areashow = LocalUtil.getAreano(this, textStr);
				int tmp=areashow.indexOf(" ");
				// The expected format is "areacode rest". A space at index 0 or no space leaves
				// location empty, which produces NORESULT.
				if(tmp>0){
					areano=areashow.substring(0, tmp);
					location=areashow.substring(tmp+1);
					brand="固定电话";
				}
			}else{
				// 返回格式：号码 归属地 品牌
				location = LocalUtil.getLocation(this, textStr, true);
				// The result is split on single spaces. With only one token, areano and location
				// both keep the whole returned string. With fewer than three tokens, the brand
				// falls back to "未知".
				if(location.length()>0){
					String[] lastInfo = location.split(" ");
					if(lastInfo!=null&&lastInfo.length>0){
						areano = lastInfo[0];
					}
					if(lastInfo!=null&&lastInfo.length>1){
						location = lastInfo[1];
					}
					if(lastInfo!=null&&lastInfo.length>2){
						brand = lastInfo[2];
					}else{
						brand = "未知";
					}
				}
			}
			
			// An empty location from either branch means no match. Every city-name lookup, and any
			// areano starting with 0, gets the area-code heading. For example, "010" gets the
			// area-code heading and "1380000" gets the number heading.
			if(location.length()>0){
				if(isCityName||areano.substring(0,1).equals("0"))
					result="查询区号：";
				else
					result="查询号码：";
				
				result=result+areano+"\n"+"归属地："+location+"\n"+"号码卡品牌："+brand;
				textStr_result=result;
			}else{
				result=NORESULT;
			}
		}else{
			result=NORESULT;
		}
		
		// A full seven-digit entry that still finds nothing gets an extra warning toast. Misses at
		// other lengths only show NORESULT.
		if(result.equals(NORESULT)&&textStr.length()==7){
			MyUtils.showMsg(QueryActivity.this, "输入有误，请核对输入的号码");
		}
		
		setCopyView(result); 
		resultTv.setText(result); 
	}
	
	/**
	 * 设置复制显示状态
	 * @param result 复制内容
	 */
	private void setCopyView(String result) {
		// The copy button is enabled, with its selectable look, exactly when the shown text is a
		// real result.
		if(!result.equals(NORESULT)){
			copyBtn.setEnabled(true);
			copyBtn.setTextColor(getResources().getColor(R.color.c_666666));
			copyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_copy_sele));
		}else{
			copyBtn.setEnabled(false);
			copyBtn.setTextColor(getResources().getColor(R.color.c_999999));
			copyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.copy_null));
		}
	}
	
	/**
	 * Pairs with onPause to report session time to the analytics agent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
