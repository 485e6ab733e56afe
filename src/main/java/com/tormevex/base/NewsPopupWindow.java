/*
 * A PopupWindow that lets the soft keyboard work with its content and resizes for it. This holds
 * for every constructor except the no-argument one.
 */
package com.tormevex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class NewsPopupWindow extends PopupWindow {

    /**
     * Skips initDefault, so a popup made this way keeps PopupWindow's default input settings.
     */
    public NewsPopupWindow() {
        super();
    }

    public NewsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefault();
    }

    public NewsPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefault();
    }

    public NewsPopupWindow(Context context) {
        super(context);
        initDefault();
    }

    public NewsPopupWindow(int width, int height) {
        super(width, height);
        initDefault();
    }

    public NewsPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        initDefault();
    }

    public NewsPopupWindow(View contentView) {
        super(contentView);
        initDefault();
    }
    
    /**
     * INPUT_METHOD_NEEDED keeps the popup working with an input method whatever its focusable
     * setting. ADJUST_RESIZE resizes the popup's window when the keyboard appears instead of
     * letting the keyboard cover it.
     */
    private void initDefault(){
    	this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);   
    	this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   
    }

    public void dismiss() {
        super.dismiss();
    }

}
