/*
 * Registers a new account from a phone number, nickname, password and SMS verification code, and
 * also requests that code for the entered number. Two click handlers drive regUser and
 * sendValidCode, and both send their request through UserDataMan and get the result back through
 * HttpModuleHandleListener callbacks. A timer ticks once per second and relabels the code button
 * from the static lastSendTime. A successful send stamps that time, which blocks resending for 60
 * seconds. The isSubmited flag allows only one request of either kind to be pending at a time.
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

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends ETActivity {
	private TextView titleText;
	private TextView nameText;
	private TextView passwdText;
	private TextView validText;
	private TextView mobileText;
	
	private Button validSendBtn;
	
	private Timer timer;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the timer thread run
	 * there, where views may be changed.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruser_register);
		
		titleText = (TextView) findViewById(R.id.titleText);
		passwdText = (TextView) findViewById(R.id.passwdText);
		nameText = (TextView) findViewById(R.id.nameText);
		mobileText = (TextView) findViewById(R.id.mobileText);
		validText = (TextView) findViewById(R.id.validText);
		
		validSendBtn = (Button) findViewById(R.id.validSendBtn);
		validSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long curr = System.currentTimeMillis();
				// Whole seconds since the last successful send. While lastSendTime is still 0 this
				// value is far above 60, so the first tap goes through to sendValidCode.
				long lastsend = (curr - lastSendTime) / 1000;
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
		
		
		
		// Ticks start at once and repeat every 1000 ms on the Timer's own thread, so each tick is
		// handed to the handler. onDestroy cancels the timer.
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
	 * Set while a registration or code request is pending and cleared in both callbacks, so a
	 * second tap gets a wait toast instead of a duplicate request.
	 */
	private boolean isSubmited = false;
	
	/**
	 * Static, so the cooldown outlives this instance and is shared with any screen that reads or
	 * writes it.
	 */
	public static long lastSendTime = 0;
	
	private void changeTime() {
		long curr = System.currentTimeMillis();
		long lastsend = (curr - lastSendTime) / 1000;
		
		// Example: a send 45 s ago gives lastsend 45, so the button reads "15 秒". At 60 s or more
		// the button shows the request label again.
		if (lastsend < 60) {
			validSendBtn.setText((60 - lastsend) + " 秒");
		} else {
			validSendBtn.setText("获取验证码");
		}
	}

	public void regUser() {
		String mobile = mobileText.getText().toString().trim();
		String name = nameText.getText().toString().trim();
		String passwd = passwdText.getText().toString().trim();
		String validCode = validText.getText().toString().trim();
		
		// Checks run in field order and stop at the first failure. The mobile needs at least 11
		// characters, the nickname must be non-empty, the password needs 6 or more and the code 4
		// or more.
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			ToastUtils.show("请输入正确的手机号码!");
			return;
		}
		
		if (TextUtils.isEmpty(name) || name.length() < 1) {
			ToastUtils.show("请输入昵称");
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
		
		
		UserDataMan.getUserDataMan().regUser(mobile, name, passwd, validCode, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("注册失败");
				isSubmited = false;
			}
			
			public void onComplete(Object input, Object datas) {
				String ms = (String) datas;
				
				// Only a reply of "ok", in any letter case, counts as success and closes the
				// screen. Any other string is shown to the user as is.
				if ("ok".equalsIgnoreCase(ms)) {
					ToastUtils.show("注册成功");
					finish();
				} else {
					ToastUtils.show(ms);
				}
				
				isSubmited = false;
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
			}
			
			public void onComplete(Object input, Object datas) {
				String ms = (String) datas;
				
				if ("ok".equalsIgnoreCase(ms)) {
					ToastUtils.show("发送验证码成功");
					// Stamped only when the reply is "ok", so a failed send does not start the
					// cooldown.
					lastSendTime = System.currentTimeMillis();
				} else {
					ToastUtils.show(ms);
				}
				
				isSubmited = false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops further ticks once the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
