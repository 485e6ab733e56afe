/*
 * Resets the password for a phone number after verifying an SMS code, following the same flow as
 * the registration screen. The code button's countdown and its 60-second resend gate read and
 * write RegisterActivity.lastSendTime, so a code sent from either screen holds back resending on
 * both. Here regUser calls updatePwd instead of registering. Each of the four callbacks also
 * records a page statistic through StatGraph, passing the mobile number and getStatMap(). The
 * isSubmited flag lets only one request be pending at a time.
 */
package com.tormevex.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;

import java.util.Timer;
import java.util.TimerTask;

public class UpdatePwdActivity extends ETActivity {
	private TextView passwdText;
	private TextView validText;
	private TextView mobileText;
	
	private Button validSendBtn;
	
	private Timer timer;
	/**
	 * Built on the main thread, so changeTime, posted from the timer thread, runs where the button
	 * may be updated.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruser_updatepwd);
		
		passwdText = (TextView) findViewById(R.id.passwdText);
		mobileText = (TextView) findViewById(R.id.mobileText);
		validText = (TextView) findViewById(R.id.validText);
		
		validSendBtn = (Button) findViewById(R.id.validSendBtn);
		validSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long curr = System.currentTimeMillis();
				// Reads the cooldown stamp kept in RegisterActivity. A send 20 s ago gives 20, so
				// the tap only shows the wait toast.
				long lastsend = (curr - RegisterActivity.lastSendTime) / 1000;
				if (lastsend < 60) {
					ToastUtils.show("如果没收到，请稍等");
				} else {
					sendValidCode();
				}
				
			}
		});
		
		View sendBtn = findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regUser();
			}
		});
		
		// Fires immediately and then every second, and onDestroy cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						changeTime();
					}
				});
			}
		}, 0, 1000);
	}
	
	/**
	 * Guards both requests and is reset in every callback, success or failure.
	 */
	private boolean isSubmited = false;
	
	private void changeTime() {
		long curr = System.currentTimeMillis();
		// Integer division rounds down: a send 59.9 s ago gives 59, and the button reads "1 秒".
		long lastsend = (curr - RegisterActivity.lastSendTime) / 1000;
		
		if (lastsend < 60) {
			validSendBtn.setText((60 - lastsend) + " 秒");
		} else {
			validSendBtn.setText("获取验证码");
		}
	}
	
	public void regUser() {
		String mobile = mobileText.getText().toString().trim();
		String passwd = passwdText.getText().toString().trim();
		String validCode = validText.getText().toString().trim();
		
		// Same order and limits as registration, without a nickname: mobile of at least 11
		// characters, password of 6 or more, code of 4 or more.
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			ToastUtils.show("请输入正确的手机号码!");
			return;
		}
		
		if (TextUtils.isEmpty(passwd) || passwd.length() < 6) {
			ToastUtils.show("密码必须大于等于6位!");
			return;
		}
		
		if (TextUtils.isEmpty(validCode) || validCode.length() < 4) {
			ToastUtils.show("验证码不能为空!");
			return;
		} 
		
		if (isSubmited) {
			ToastUtils.show("请等待，正在提交");
			return;
		}
		isSubmited = true;
		
		
		UserDataMan.getUserDataMan().updatePwd(mobile, passwd, validCode, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("修改密码失败");
				isSubmited = false;
				// Records the failure under its own event name, with the mobile number and
				// getStatMap().
				StatGraph.doPageStat(UpdatePwdActivity.this, "update_pwd_update_bad", mobile, getStatMap());
			}
			
			public void onComplete(Object input, Object datas) {
				String ms = (String) datas;
				
				if ("ok".equalsIgnoreCase(ms)) {
					ToastUtils.show("修改成功");
					finish();
				} else {
					ToastUtils.show(ms);
				}
				
				isSubmited = false;
				// Logged under the ok event whenever a reply arrives, whether or not the reply was
				// "ok".
				StatGraph.doPageStat(UpdatePwdActivity.this, "update_pwd_update_ok", mobile, getStatMap());
			}
		});
	}
	
	public void sendValidCode() {
		String mobile = mobileText.getText().toString().trim();
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			ToastUtils.show("请输入正确的手机号码!");
			return;
		}
		
		if (isSubmited) {
			ToastUtils.show("请等待，正在提交");
			return;
		}
		isSubmited = true;
		
		UserDataMan.getUserDataMan().sendValidCode(mobile, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("发送验证码失败");
				isSubmited = false;
				StatGraph.doPageStat(UpdatePwdActivity.this, "update_pwd_send_valid_bad", mobile, getStatMap());
			}
			
			public void onComplete(Object input, Object datas) {
				String ms = (String) datas;
				
				if ("ok".equalsIgnoreCase(ms)) {
					ToastUtils.show("发送验证码成功");
					// Writes the shared stamp, so the countdown starts on this screen and on
					// RegisterActivity's button too.
					RegisterActivity.lastSendTime = System.currentTimeMillis();
				} else {
					ToastUtils.show(ms);
				}
				
				isSubmited = false;
				// Recorded for any reply, including texts other than "ok".
				StatGraph.doPageStat(UpdatePwdActivity.this, "update_pwd_send_valid_ok", mobile, getStatMap());
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Ends the once-per-second ticks when the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
