/*
 * Shows a full-screen popup for typing a short comment and posts it through CommentDataMan. Each
 * constructor stores the target fields and builds the view at once via initPopWindow, which makes
 * an outside tap or the close button dismiss the popup and the send button call sendComment;
 * showShare then places it on screen. sendComment checks login and non-empty text, builds a
 * Comment from the stored target, prefix and reply id, and uses isSending to block a second post
 * until the HTTP listener reports back. After that the optional CommentListener is told the
 * outcome.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.Date;

public class QuickAddCommentDialog {

	private NewsPopupWindow popupWindow;
	private Activity context;
	private String title;
	private EditText content;
	private TextView menuText;
	private String targetId;
	private String imgUrl;
	private String targetType;

	/**
	 * Set just before addComment and cleared in both HTTP callbacks; while it is true, further
	 * send taps only show a toast instead of posting again.
	 */
	private boolean isSending = false;

	/**
	 * Sent as the comment's toTargetId; it stays "0" unless the reply constructor supplies another
	 * id.
	 */
	private String toTargetId = "0";
	/**
	 * Put in front of the typed text in sendComment; empty by default so the content is only the
	 * text. E.g. prefix "Re: " and text "ok" send "Re: ok".
	 */
	private String returnPrefix = "";
	private String hintText = "请输入你的点评";

	/**
	 * No-op default so the first and third constructors need no listener; the second constructor
	 * replaces it, possibly with null, which is why the callbacks null-check it.
	 */
	private CommentListener listener = new CommentListener() {

		@Override
		public void onSuccess() {

		}

		@Override
		public void onFail() {

		}
	};

	public QuickAddCommentDialog(Activity context, String targetId, String targetType, String title) {
		this.context = context;
		this.title = title;
		this.targetId = targetId;
		this.targetType = targetType;
		initPopWindow();
	}

	/**
	 * This form sets imgUrl, which is later sent as the comment image.
	 */
	public QuickAddCommentDialog(Activity context, String targetId, String targetType, String title, String imgUrl,
			String hint, CommentListener listener) {
		this.context = context;
		this.title = title;
		this.targetId = targetId;
		this.targetType = targetType;
		this.imgUrl = imgUrl;
		this.hintText = hint;
		this.listener = listener;
		initPopWindow();
	}

	/**
	 * Reply form: imgUrl stays null and the default no-op listener is kept, while the reply
	 * target, text prefix and hint are set.
	 */
	public QuickAddCommentDialog(Activity context, String targetId, String targetType, String title,
			String toTargetId, String returnPrefix, String hintText) {
		this.context = context;
		this.title = title;
		this.targetId = targetId;
		this.targetType = targetType;

		this.toTargetId = toTargetId;
		this.returnPrefix = returnPrefix;
		this.hintText = hintText;
		initPopWindow();
	}

	/**
	 * postion is unused.
	 */
	public void showShare(View parent, int x, int y, int postion) {
		// With NO_GRAVITY, x and y are taken as absolute window coordinates; update() applies the
		// focus and outside-touch settings to the popup that is already showing.
		this.popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
	}

	private void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View popView = inflater.inflate(R.layout.rcomment_quick_add_comment_dialog, null);
		// The popup covers the screen, so a tap outside the card lands on popView.
		this.popupWindow = new NewsPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A transparent background keeps the full-screen window see-through around the card.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.popupWindow.setAnimationStyle(R.style.default_dialog_show);
		popView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		View closeBtn = popView.findViewById(R.id.closeBtn);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		View sendBtn = popView.findViewById(R.id.sendBtn);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuickAddCommentDialog.this.sendComment();
			}
		});

		content = (EditText) popView.findViewById(R.id.content);
		menuText = (TextView) popView.findViewById(R.id.menuText);

		if (!TextUtils.isEmpty(title)) {
			menuText.setText(title);
		}

		content.setHint(hintText);

		// Checked at build time, so a logged-out user is sent to login as soon as the dialog is
		// created; sendComment checks again because the user may still be absent when Send is
		// tapped.
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
			UserForwardHelper.toThirdLoginActivity(context);
		}

	}

	/**
	 * Order of checks: no user leads to the login screen, empty text to a toast, otherwise a
	 * Comment is built and posted unless one is already in flight.
	 */
	private void sendComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
			UserForwardHelper.toThirdLoginActivity(context);
		} else {
			String text = content.getText().toString();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.show("请输入点评内容");
			} else {
				Comment bean = new Comment();
				bean.setSource(targetType);
				bean.setContent(returnPrefix + text);
				bean.setTranslateText("");
				bean.setImgUrl(imgUrl);
				bean.setTargetId(targetId);
				// The sender id is fixed to "1"; the current user's nickname and avatar are what
				// identify the author in the bean.
				bean.setFromId("1");
				bean.setFromLabel(user.getNickname());
				bean.setCreateTime(new Date().getTime());
				bean.setContentType(1);
				bean.setToTargetId(toTargetId);

				bean.setFromImgUrl(user.getHeadImgUrl());

				// The bean is built before this check, so a tap during an active send builds one
				// and then drops it.
				if (isSending) {
					ToastUtils.show("正在发送，请等待");
				} else {
					isSending = true;
					CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {

						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("点评失败，请检查网络");
							isSending = false;
							if (listener != null) {
								listener.onFail();
							}
						}

						@Override
						public void onComplete(Object input, Object datas) {
							// Only success closes the popup; on failure it stays open with the
							// typed text kept so the user can try again.
							ToastUtils.show("点评成功");
							popupWindow.dismiss();
							isSending = false;
							if (listener != null) {
								listener.onSuccess();
							}
						}
					});
				}

			}

		}
	}

	public interface CommentListener {
		void onSuccess();

		void onFail();
	}
}
