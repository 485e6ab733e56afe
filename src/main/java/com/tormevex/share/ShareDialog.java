/*
 * Builds a full-screen popup of share targets for one item (title, link, image URL, id, type) and
 * sends that item to WeChat chat or timeline, QQ or Weibo when a target is tapped. The
 * constructors set the fields and call initPopWindow, which registers the three SDK clients and
 * attaches all click handlers. showShare then shows the popup and starts loadShareImage, whose
 * result lands in shareBitMap. The two WeChat handlers read shareBitMap, falling back to the
 * launcher icon when no image has arrived yet. The five sharing handlers each dismiss the popup
 * and record a stat event keyed by id and type.
 */
package com.tormevex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.LoginConsts;
import com.tormevex.user.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareDialog {
	private Activity context;

	private NewsPopupWindow popupWindow;

	/**
	 * Weibo client, created and registered in initPopWindow; the sina handler checks whether the
	 * installed client supports the API before sending.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * QQ SDK instance; the qq handler replaces it with one built from the application context
	 * before each share.
	 */
	private Tencent mTencent = null;

	/**
	 * Thumbnail passed to WeChat shares: the 100x100 scaled remote image once loaded, otherwise
	 * the launcher icon decoded on the first tap that needs it.
	 */
	private Bitmap shareBitMap;

	private String title;

	private String url;

	private String imgUrl;

	private String type;

	/**
	 * Empty by default, so the six-argument constructor still hands ShareUtils.shareWeixinUrl a
	 * non-null subtitle.
	 */
	private String subtitle="";

	/**
	 * Joined with type as the stat label, e.g. id 42 and type "news" give "42-news"; a null id
	 * prints as "null".
	 */
	private Long id_2;

	private boolean isSupportImageTransfer = false;

	/**
	 * Both constructors build the whole popup at once, so context must be a usable Activity when
	 * ShareDialog is created.
	 */
	public ShareDialog(Activity context, String title, String type,
			String url, String imgUrl, Long id) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.type = type;
		this.id_2 = id;
		initPopWindow();
	}
	public ShareDialog(Activity context, String title, String type,
					   String url, String imgUrl, Long id, String subtitle) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.type = type;
		this.id_2 = id;
		this.subtitle  = subtitle;
		initPopWindow();
	}

	/**
	 * NO_GRAVITY makes x and y plain offsets from the window origin. The image load starts only
	 * here, so a tap before it completes shares the icon instead.
	 */
	public void showShare(View parent, int x, int y, int postion) {
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		loadShareImage();
	}

	public void setSupportImageTransfer(boolean isSupportImageTransfer) {
		this.isSupportImageTransfer = isSupportImageTransfer;
	}

	/**
	 * Kept as fields so hideTataShare can hide this entry after construction.
	 */
	View tata;
	View tataText;

	/**
	 * The popup fills the parent over a transparent background, and a tap on popView outside a
	 * button dismisses it.
	 */
	private void initPopWindow() {

		mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, context);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				LoginConsts.WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();

		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.ruser_share_news_pop, null);
		popupWindow = new NewsPopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.default_dialog_show);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// WeChat client shared by the weixin and pengyouquan handlers; it must be registered with
		// the app id before sharing.
		api = WXAPIFactory.createWXAPI(context, UserConfig.WX_APP_ID, false);
		api.registerApp(UserConfig.WX_APP_ID);

		View weixin = popView.findViewById(R.id.weixin);

		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

				// Decoded lazily and cached, so later taps reuse the same icon bitmap.
				if (shareBitMap == null) {
					shareBitMap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher);
				}
				
				// The false flag here and true in the pengyouquan handler are the only difference
				// between the two WeChat shares besides the stat event name.
				ShareUtils.shareWeixinUrl(api, shareBitMap, false, title, url,subtitle);
				popupWindow.dismiss();
				StatGraph.doPageStat(context, "share_wx", id_2 + "-" + type,
						new HashMap<String, String>());
			}
		});

		View pengyouquan = popView.findViewById(R.id.pengyouquan);

		pengyouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (shareBitMap == null) {
					shareBitMap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher);
				}
				
				ShareUtils.shareWeixinUrl(api, shareBitMap, true, title, url,subtitle);
				popupWindow.dismiss();
				StatGraph.doPageStat(context, "share_wx_timeline", id_2 + "-"
						+ type, new HashMap<String, String>());
			}
		});

		View qqkongjian = popView.findViewById(R.id.qqkongjian);

		qqkongjian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only title, targetUrl and cflag 1 are sent; no image is attached to this share.
				final Bundle params = new Bundle();

				params.putInt("cflag", 1);
				
				params.putString("title", title);
				params.putString("targetUrl", url);

				// Toasts come from the overrides; BaseUiListener.onComplete first rejects a null
				// or empty response before doComplete can run.
				mTencent.shareToQQ(context, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						super.doComplete(values);
						ToastUtils.show("分享成功");
					}

					@Override
					public void onError(UiError e) {
						super.onError(e);
						ToastUtils.show("分享失败");
					}
				});
				
				popupWindow.dismiss();
				StatGraph.doPageStat(context, "share_qzone", id_2 + "-" + type,
						new HashMap<String, String>());
			}
		});

		View qq = popView.findViewById(R.id.qq);

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Built again from the application context on each tap, replacing the instance
				// made in initPopWindow.
				mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID,
						context.getApplicationContext());

				final Bundle params = new Bundle();

				params.putInt("req_type", 1);

				params.putString("title", title);
				params.putString("targetUrl", url);

				mTencent.shareToQQ(context, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						super.doComplete(values);
						ToastUtils.show(context, "分享成功");
					}

					@Override
					public void onError(UiError e) {
						super.onError(e);
						ToastUtils.show(context, "分享失败");
					}
				});

				StatGraph.doPageStat(context, "share_qq", id_2 + "-" + type,
						new HashMap<String, String>());
			}
		});

		View sina = popView.findViewById(R.id.sina);

		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (shareBitMap == null) {
					shareBitMap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher);
				}
				// If the installed Weibo client does not support the API, only a toast is shown,
				// but the stat event below is still recorded.
				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
					// Only the title and the API client are passed; url and shareBitMap are not
					// used by this share.
					ShareUtils.sendMultiMessage(true, false,
							false,
							false,
							false,
							false,
							false,
							"", title,
							mWeiboShareAPI, context);

				} else {
					ToastUtils.show(context, "需要客户端的支持，请确保已安装微博客户端");

				}
				StatGraph.doPageStat(context, "share_weibo", id_2 + "-" + type,
						new HashMap<String, String>());
			}
		});

		tata = popView.findViewById(R.id.tata);
		tataText = popView.findViewById(R.id.tataText);

		tata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// The tata entry stays visible unless the config flag turns it off.
		if(!UserConfig.TATA_SUPPORT_TATA_SHARE){
			hideTataShare();
		}
	}

	IWXAPI api;

	private Handler handler = new Handler();

	public void loadShareImage() {
		if (imgUrl == null) {
			return;
		}

		// only remote images are loaded
		if (false == imgUrl.toLowerCase().startsWith("http")) {
			return;
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().build();
		ImageLoader.getInstance().loadImage(imgUrl, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap bitmap) {
						// A null result from ImageUtils.ratio or any exception keeps the previous
						// shareBitMap, so a failed scale never clears an image.
						try {

							float width = 100;
							float height = 100;
							Bitmap bt = ImageUtils.ratio(bitmap, width, height);
							if (bt != null) {
								shareBitMap = bt;
							}

						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Needs tata and tataText, which initPopWindow sets during construction.
	 */
	public void hideTataShare() {
		tata.setVisibility(View.GONE);
		tataText.setVisibility(View.GONE);
	}

	/**
	 * QQ callback base: onComplete turns a null or empty JSON response into a toast and returns,
	 * otherwise calls doComplete then finished; onError and onCancel call finished directly.
	 * Subclasses override doComplete and onError, and finished does nothing here.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				ToastUtils.show("返回为空，登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				ToastUtils.show("返回为空，登录失败");
				return;
			}
			doComplete((JSONObject) response);
			finished();
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			finished();
		}

		@Override
		public void onCancel() {
			finished();
		}

		protected void finished() {

		}

	}
}
