/*
 * Shows a rating prompt whose layout must hold likeBtn, hateBtn and delayBtn views. Pressing like
 * records through SuperDataMan that the rating prompt was answered and opens the app's market
 * detail page. Pressing hate only records the answer, and delay records nothing. Every button
 * closes the dialog.
 */
package com.tormevex.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.eappbase.R;

public class MarketScoresDialog extends Dialog implements View.OnClickListener{
    int layoutRes;
    Context context;
    Activity mActivity;

    public MarketScoresDialog(Context context) {
        super(context);
        this.context = context;
        // The context is cast to Activity, so constructing this dialog with a non-Activity context
        // throws ClassCastException.
        this.mActivity = (Activity) context;
    }

    public MarketScoresDialog(Context context, int resLayout) {
        super(context);
        this.context = context;
        this.layoutRes = resLayout;
        this.mActivity = (Activity)context;
    }

    public MarketScoresDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes = resLayout;
        this.mActivity = (Activity)context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutRes must name a layout containing the three button ids, otherwise findViewById
        // returns null and the setOnClickListener calls below throw.
        setContentView(layoutRes);

        View likeBtn = findViewById(R.id.likeBtn);
        View hateBtn = findViewById(R.id.hateBtn);
        View delayBtn =  findViewById(R.id.delayBtn);

        delayBtn.setOnClickListener(this);
        hateBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
    }

    public void toMarket(){
        MarketUtils.launchAppDetail(context);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.likeBtn){
            SuperDataMan.setToMarketScores();
            toMarket();
        }else if(v.getId() == R.id.hateBtn){
            SuperDataMan.setToMarketScores();
        }

        // Reached for all three buttons, so each press closes the dialog.
        this.dismiss();
    }
}
