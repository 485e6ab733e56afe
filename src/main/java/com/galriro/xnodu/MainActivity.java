/*
 * Full-screen splash screen that starts loading the ad configuration and exam menus, then forwards
 * to the main screen once menus are available. Forwarding happens after a two-second delay or on a
 * tap. It requires either that the load callback set canForward or that
 * loadExamMenuByCategory("all") already returns entries. A tap without data retries the load and
 * shows a toast.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETNoBackActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.tiku.ExamMenu;
import com.tormevex.tiku.TiKuDataMan;

import java.util.List;

public class MainActivity extends ETNoBackActivity {

	/**
	 * Written from the network callback and read by the timer and the click handler, hence
	 * volatile.
	 */
	private volatile boolean canForward = false;
	private volatile boolean forwarded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getAdsConfig();

		final Handler handler = new Handler();
		// The delayed check runs only once; if no data is ready by then, only a tap can forward.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (canForward
						|| (TiKuDataMan.getDataMan()
								.loadExamMenuByCategory("all").size() > 0)) {
					loginFoward();
				}
			}
		}, 2000);

		View container = findViewById(R.id.container);
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canForward
						|| (TiKuDataMan.getDataMan()
								.loadExamMenuByCategory("all").size() > 0)) {
					loginFoward();
				} else {
					loadTikuMenus();
					ToastUtils.show("正在加载数据，请稍等");
				}
			}

		});
	}

	private void getAdsConfig() {
		AdMgr.getAdMgr().loadAdConfigsFromServer(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {

					}

					@Override
					public void onComplete(Object input, Object datas) {
					}
				});

		loadTikuMenus();

	}

	private void loadTikuMenus() {
		TiKuDataMan.getDataMan().listExamMenuList(
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show("请检查网络");
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<ExamMenu> acticles = (List<ExamMenu>) datas;
						// More than one menu is needed, so a result holding a single entry does
						// not enable forwarding.
						if (acticles.size() > 1) {
							canForward = true;
						}

					}
				});

	}

	public void loginFoward() {
		// forwarded ensures that the timer and repeated taps together open the main screen and
		// finish this activity at most once.
		if (!forwarded) {
			forwarded = true;
			ForwardHelper.toMain(this);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onDestroy();
	}

}
