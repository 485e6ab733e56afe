/*
 * Binds a list of UserCreditItem to usercredit_item_row views. A recycled row is reused when the
 * list hands one over, and all four text fields are set every time, so no text is left over from
 * the row's previous item.
 */
package com.tormevex.usercredit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevex.base.util.TimeUtil;
import com.tormevex.eappbase.R;

import java.util.List;

/**
 * Rows of the credit history: what earned the credit, the coins, the remark and the date.
 */
public class UserCreditItemAdapter extends BaseAdapter {
    private final List<UserCreditItem> items;
    private final LayoutInflater inflater;

    public UserCreditItemAdapter(Context context, List<UserCreditItem> items) {
        // The list is kept as given, not copied; later changes show only after the adapter is told
        // the data changed.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserCreditItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.usercredit_item_row, parent, false);
        }
        // Each field is set even when it is empty, because a reused row still holds the previous
        // item's text; the date is blank when updateTime is null.
        UserCreditItem item = getItem(position);
        ((TextView) view.findViewById(R.id.typeText)).setText(item.getOperateTypeStr());
        ((TextView) view.findViewById(R.id.coinsText)).setText(coins(item.getGoldcoins(), "金币") + " " + coins(item.getSilvercoins(), "银币"));
        ((TextView) view.findViewById(R.id.remarkText)).setText(item.getRemark());
        ((TextView) view.findViewById(R.id.timeText)).setText(item.getUpdateTime() == null ? "" : TimeUtil.getDateStr(item.getUpdateTime()));
        return view;
    }

    private static String coins(Integer n, String unit) {
        // Null or zero gives an empty string, a positive value gets a "+" and a negative one keeps
        // its own "-": 5 gives "+5金币" and -3 gives "-3银币"; zero gold with 3 silver shows " +3银币".
        return n == null || n == 0 ? "" : (n > 0 ? "+" : "") + n + unit;
    }
}
