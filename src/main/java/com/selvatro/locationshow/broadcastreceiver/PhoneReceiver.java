/*
 * Reacts to outgoing-call and phone-state broadcasts by showing or closing a caller-location
 * window. Each broadcast reloads the user settings from MySpData into static flags and toggles the
 * keyguard for ringing and idle states. For outgoing calls it can rewrite the dialed number with a
 * chosen prefix through setResultData. The static noWindowShown flag, mcontactitem and
 * callDirection carry state across receiver instances and out to the window code. Windows are
 * shown either as a TwoService view (callstyle 1) or by starting OneService as an activity; in the
 * second case ac, when set, is finished on idle.
 */
package com.selvatro.locationshow.broadcastreceiver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.service.OneService;
import com.selvatro.locationshow.service.TwoService;
import com.selvatro.locationshow.utils.MySpData;

public class PhoneReceiver extends BroadcastReceiver {
	private final String TAG = "PhoneReceiver";
	private Context mcontext;
	private int callstyle;
	
	
	private Vibrator vibrator = null;
	public static boolean isShowin,isShowout; //判断是否开启了打入某一类型来电（全局）
	public static boolean isShowpic, isShowbigpc; //判断是否开启小图或大图
	public static boolean isShake;  //是否开启了震动
	public static ContactItem mcontactitem; //来电电话对象（全局）
	public static int callDirection = 0; // 0表示外拨 ，1表示来电（全局）
	
	/**
	 * Static because each broadcast may reach a new receiver instance; true means no window is up,
	 * and it is set false when one is shown and back to true on off-hook or idle.
	 */
	private static boolean noWindowShown = true; //判断是否连续接到两个来电(当前状态没有挂电话） 
	/**
	 * Static and created once, so that disableKeyguard on ringing and reenableKeyguard on idle act
	 * on the same lock object across broadcasts.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock = null; //来电期间的锁屏控制
	private String outnumber ;

	public static Activity ac = null;   //传递唤醒的activity销毁

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//获取上下文
		mcontext = context;
		//获取用户设置
		callstyle = MySpData.getCallStyle(mcontext);
		isShowin = MySpData.getIsShowIn(mcontext);
		isShowout = MySpData.getIsShowOut(mcontext);
		isShowpic = MySpData.getIsShowPic(mcontext);
		isShowbigpc =MySpData.getIsShowBigPh(mcontext);
		isShake = MySpData.getIsShake(mcontext);
		
		
		KeyguardManager mKeyguardManager = (KeyguardManager) mcontext.getSystemService(Context.KEYGUARD_SERVICE); 
		if(keyguardLock == null){
			keyguardLock = mKeyguardManager.newKeyguardLock(""); 
		}
		// Keyguard handling applies only to phone-state broadcasts: a ringing call on a locked
		// screen unlocks it, and idle locks it again.
		if(!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			TelephonyManager keyguardTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int callState = keyguardTm.getCallState();
			if(callState == TelephonyManager.CALL_STATE_RINGING && mKeyguardManager.inKeyguardRestrictedInputMode()) 
			{ 
				//解除锁屏
				keyguardLock.disableKeyguard(); 
			}
			else if(callState == TelephonyManager.CALL_STATE_IDLE)
			{
				//通话结束，恢复锁屏
				keyguardLock.reenableKeyguard();
			}
		} 
		
		if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			
			boolean isAirplaneMode;
			// A nonzero AIRPLANE_MODE_ON setting means airplane mode is on; 0 is used when the
			// setting is absent.
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0) !=0) {
				isAirplaneMode = true;
			}
			else{
				isAirplaneMode = false;
			}
			
			//未开启飞行模式,并判断是否开启了对应的打出开关，执行拦截
			if(!isAirplaneMode && isShowout){
				
				// 得到电话号码
				outnumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
				
				Log.d("PhoneReceiver", "call OUT:" + outnumber);
				
				//判断前缀
				switch (MySpData.getIpcallNum(mcontext)) {
				case 2:
					//判断是否已含有前缀
					if(!hasIpPrefix(outnumber)){
						String carry = "12593"; //选中是12593，将号码变为12593+outnumber
						//更改外拨号码
						setResultData(carry + outnumber );
					}
					break;
				case 3:
					//判断是否已含有前缀
					if(!hasIpPrefix(outnumber)){
						String carry = "17951"; //选中是17951 ，将号码变为17951+outnumber
						//更改外拨号码
						setResultData(carry + outnumber );
					}
					break;
				case 4:
					//判断是否已含有前缀
					if(!hasIpPrefix(outnumber)){
						String carry = "17911"; //选中是17911 ，将号码变为17911+outnumber
						//更改外拨号码
						setResultData(carry + outnumber );
					}
					break;
				case 5:
					//先判断是否已经加上自己的ip
					if(!hasIpPrefix(outnumber)){
						String carry;
						carry = MySpData.getSelfIp(mcontext);
						setResultData(carry + outnumber);
					}
					break;
				default:
					break;
				}
				
				//判断是否还存在上一个对象保存
				if(noWindowShown){
					mcontactitem = new ContactItem(); //定义一个联系对象
					mcontactitem.setTelephone_num(outnumber);//设置电话号码属性
					showLocation();//显示窗口
					noWindowShown = false;
					callDirection = 0;
				
				}else{
					//上一个窗口仍在时，若已空闲则结束窗口
					TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					switch (tm.getCallState()){
						case TelephonyManager.CALL_STATE_IDLE:
							//改变电话状态
							noWindowShown = true;
		
							//根据选择的类型分类
							if(callstyle == 1){
								
								//关闭窗口
								TwoService.createService(mcontext).removeView();
							}else{
								//销毁window对象
								if(ac != null){
									ac.finish();
									ac = null;
								}
					
							}
							break;
							
						case TelephonyManager.CALL_STATE_RINGING:
							break;
						
						case TelephonyManager.CALL_STATE_OFFHOOK:
							break;	
					}					
				}
			}
		}
		else{

				// Off-hook and idle also close an outgoing call's window when incoming display is off.
				if(isShowin || isShowout){
					//判断来电状态
					TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					switch (tm.getCallState()){
					case TelephonyManager.CALL_STATE_RINGING:
						if(!isShowin){
							break;
						}
						
						//记录来电号码
						String inNumber=intent.getStringExtra("incoming_number");
						inNumber = keepDigits(inNumber); //去除非数字字符
						
						//开启震动
						if(isShake){
							vibrator = (Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE);
							// Pattern: wait 50 ms, vibrate 2000 ms, pause 1000 ms, vibrate 2000
							// ms; repeat index 1 loops from the first vibration until cancel()
							// runs on off-hook or idle.
							vibrator.vibrate(new long[]{50L,2000L,1000L,2000L},1);
						}
						
						//判断是否还有来电界面存在
						if(noWindowShown){
							//开启来电展示界面
							mcontactitem = new ContactItem(); //定义一个联系对象
							noWindowShown = false;
							mcontactitem.setTelephone_num(inNumber);//设置电话号码属性
							showLocation();
							callDirection = 1;
							
						}
						break;
					
					case TelephonyManager.CALL_STATE_OFFHOOK:
					
						//关闭震动
						if(isShake){
							vibrator = (Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.cancel();
						}
						// Off-hook only clears the flag and leaves the window open during the
						// call; the window is removed when the state becomes idle.
						noWindowShown = true;
					
						break;
					
					case TelephonyManager.CALL_STATE_IDLE:
					
						//关闭震动
						if(isShake){
							vibrator = (Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.cancel();
						}
						noWindowShown = true;
						
						//根据选择的类型分类
						if(callstyle == 1){
						
						//关闭窗口
						TwoService.createService(mcontext).removeView();
						}else{
							//销毁window对象
							if(ac != null){
								ac.finish();
								ac = null;
							}
				
						}
						
						break;
					}
				}
			}		
	}
	
	//判断号码是否已带有IP前缀
	private boolean hasIpPrefix (String number){
		// A number shorter than 5 characters cannot hold a 5-digit prefix, and this check also
		// keeps substring(0, 5) from throwing.
		if (number.length() < 5) {
			return false;
		}
		// The own prefix may have any length; an empty one never matches.
		String selfIp = MySpData.getSelfIp(mcontext);
		return number.substring(0, 5).equals("12593") || number.substring(0, 5).equals("17951")
				|| number.substring(0, 5).equals("17911") || (selfIp.length() > 0 && number.startsWith(selfIp));
	}
	
	/**
	 * Returns "" for null. Example: "+86 138-0000-0000" keeps "8613800000000" (13 digits starting
	 * with "861"), which becomes "+8613800000000"; any other length is returned without a plus.
	 */
	String keepDigits(String number){
		String real = "";
		for(int i = 0 ; number!=null && i < number.length() ; i++){
			String subOne=number.substring(i, i+1);
			//只保留数字字符
			if(subOne.compareTo("0")>=0 && subOne.compareTo("9")<=0 ){
				real+=subOne; 
				
			}
		}
		
		if(real.length() == 13){
			if(real.startsWith("861")){
				real = "+"+real;
			}
		}
		
		return real;	
	}
	
	/**
	 * 显示窗口
	 */
	private void showLocation() {
		// Any callstyle other than 1 starts OneService as an activity from a background thread
		// after 500 ms; FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
		// activity.
		if(callstyle != 1){
			
			Thread thread = new Thread() {
	            public void run() {
	            	//开启窗口延时0.5秒
	                try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	Intent intent = new Intent(mcontext, OneService.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
	            
	            }
	        };
	        thread.start();
		}else{
			TwoService.createService(mcontext).addView();
		}
			
	}
}
