/*
 * Settings screen whose four toggles mirror the SuperDataMan preferences SETTING_2G,
 * SETTING_PLAY_CLOSE, SETTING_PLAY_BACKGROUND and SETTING_PUSH. The second and third toggles are
 * linked: turning background play on forces play-close on, and turning play-close off forces
 * background play off, saving both. Other buttons clear downloaded listening data, log out, open
 * feedback, open the app market page or open a share dialog. Each onResume re-reads the toggles
 * and fetches update info, which sets the version label and, when newer, offers an upgrade dialog.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.market.MarketUtils;
import com.tormevex.settings.SettingsForwardHelper;
import com.tormevex.share.ShareDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.umeng.message.PushAgent;

public class SettingActivity extends ETActivity {
	private View updateAppBtn;
	private ToggleButton mTogBtn1;
	private ToggleButton mTogBtn2;
	private ToggleButton mTogBtn3;
	private ToggleButton mTogBtn4;

	private TextView updateInfo;
	private View clearCacheBtn;

	private AppUpdate appUpdate;
	private AppDData appData;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mTogBtn1 = (ToggleButton) findViewById(R.id.togg1);
		// Each toggle is set from its stored value before its listener is attached, so this first
		// setChecked does not write the preference back.
		mTogBtn1.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
		mTogBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
				} else {
					SuperDataMan.savePref(SuperDataMan.SETTING_2G, false);
				}
			}
		});

		mTogBtn2 = (ToggleButton) findViewById(R.id.togg2);
		mTogBtn2.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, false));
		mTogBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, true);
				} else {
					// Unchecking togg3 fires its own listener, which also saves
					// SETTING_PLAY_BACKGROUND as false; mTogBtn3 is assigned further down, but
					// this listener only runs after onCreate has finished.
					mTogBtn3.setChecked(false);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
				}
			}
		});
		mTogBtn3 = (ToggleButton) findViewById(R.id.togg3);
		mTogBtn3.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, true));
		mTogBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking togg2 can fire its listener, which saves SETTING_PLAY_CLOSE true;
					// the two listeners cannot loop because setChecked only notifies on an actual
					// state change.
					mTogBtn2.setChecked(true);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, true);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, true);
				} else {
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);
				}
			}
		});

		mPushAgent = PushAgent.getInstance(this);

		mTogBtn4 = (ToggleButton) findViewById(R.id.togg4);
		mTogBtn4.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PUSH, true));

		mTogBtn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The button is already checked here, so this setChecked call changes nothing
					// and does not notify again.
					mTogBtn4.setChecked(true);
					SuperDataMan.savePref(SuperDataMan.SETTING_PUSH, true);
					mPushAgent.enable();
				} else {
					SuperDataMan.savePref(SuperDataMan.SETTING_PUSH, false);
					mPushAgent.disable();
				}
			}
		});

		updateAppBtn = findViewById(R.id.updateAppBtn);
		updateInfo = (TextView) findViewById(R.id.updateInfo);
		clearCacheBtn = findViewById(R.id.clearCacheBtn);
		clearCacheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both removal calls run before the toast, and neither result is checked.
				FileDownload.removeLisstenFiles();
				ListenDataMan.getListenDataMan().removeAllDownloadListen();
				ToastUtils.show(SettingActivity.this, "已清除");
			}
		});
		
		updateAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// appUpdate stays null until updateAppVersion's callback returns, so taps before
				// then, or after a failed fetch, do nothing.
				if (appUpdate != null) {
					updateApp(appUpdate);
				}
			}
		});
		View exitBtn = findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDataMan.getUserDataMan().unLogin();
				ToastUtils.show("退出成功！");
				finish();
			}
		});

		User user = UserDataMan.getUserDataMan().getUser();
		// The logout button is only made visible when a user is logged in; otherwise it keeps the
		// visibility declared in the layout.
		if (user != null) {
			exitBtn.setVisibility(View.VISIBLE);
		}

		View toAdviceBtn = findViewById(R.id.toAdviceBtn);
		toAdviceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsForwardHelper.toFeedToMeActivity(SettingActivity.this);
			}
		});

		View toMarketBtn = findViewById(R.id.toMarketBtn);
		toMarketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarketUtils.launchAppDetail(SettingActivity.this);
			}
		});

		final View shareToFriendBtn = findViewById(R.id.shareToFriendBtn);
		shareToFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDialog shareDialog = new ShareDialog(SettingActivity.this,
						"塔塔英语", "web", "http://share.example?product="
								+ UserConfig.product,
						"http://images.example/logo.png", 0L);
				shareDialog.hideTataShare();
				shareDialog.showShare(shareToFriendBtn, 0, 0, 0);
			}
		});
	}

	/**
	 * Runs on every onResume, so each return to this screen refetches and may show the upgrade
	 * dialog again while a newer version exists; a failure keeps the previous appUpdate.
	 */
	public void updateAppVersion() {
		AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						appUpdate = (AppUpdate) datas;
						setUpdateVersionLabel();
						updateApp(appUpdate);
					}
				});
	}

	public void toAbout(View view) {
		SettingsForwardHelper.toFeedActivity(this);
	}

	public void setUpdateVersionLabel() {
		if (appUpdate != null) {
			int newVersionCode = appUpdate.getVerCode();
			String versionName = appUpdate.getVer();
			// isUpdate compares the server's version code with the installed app: a newer code
			// shows the version name, otherwise the up-to-date text is shown.
			if (AndroidUtils.isUpdate(newVersionCode, this)) {
				updateInfo.setText("发现新版本" + versionName);
			} else {
				updateInfo.setText("已是最新版本");
			}
		}
	}

	public void updateApp(final AppUpdate appUpdate) {
		int newVersionCode = appUpdate.getVerCode();
		if (AndroidUtils.isUpdate(newVersionCode, this)) {
			showUpdateNormalDia(appUpdate);
		}
	}

	private void showUpdateNormalDia(final AppUpdate appUpdate) {
		DialogUtils.showConfirmNormalDia("发现新版本："
				+ appUpdate.getTitle() + " " + appUpdate.getVerCode(),
				appUpdate.getRemark(), "升级", "取消", this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());
					}
				});
	}

	public void downloadApp(String versionName) {
		// A download still in progress blocks a second one with a toast; once appData no longer
		// reports downloading, a new AppDData replaces it.
		if (appData != null && appData.isDownloading()) {
			ToastUtils.show(this, "已在下载了，请稍后!");
			return;
		}
		// The URL comes from the appUpdate field, which is the same object the dialog was built
		// from when the dialog opened through updateApp.
		appData = new AppDData(appUpdate.getUrl(), "塔塔英语");
		AppDownload dp = new AppDownload(this, appData);
		dp.startDownload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached by now, so any stored value that differs from the current state
		// runs them, including the linked togg2 and togg3 updates.
		mTogBtn1.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
		mTogBtn2.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true));
		mTogBtn3.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, false));
		mTogBtn4.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PUSH, true));
		updateAppVersion();
	}
}
