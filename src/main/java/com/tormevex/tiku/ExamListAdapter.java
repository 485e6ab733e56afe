/*
 * Binds exam rows with the view-holder pattern. The first inflation of a row stores its two
 * TextViews in the view's tag, and recycled rows reuse them. Each bind builds the info line from
 * year, score and minutes, keeping only the values that are positive.
 */
package com.tormevex.tiku;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of exam papers: title, then year, full score and time allowed. Reads the caller's list, so
 * the caller refills it and calls notifyDataSetChanged.
 */
public class ExamListAdapter extends BaseAdapter {

    private Context context;
    private List<Exam> items;

    public ExamListAdapter(Context context, List<Exam> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null for a position outside the list. */
    @Override
    public Exam getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the caller refills the list.
        return position;
    }

    /**
     * Kept on each row view through setTag, so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView title;
        TextView infoText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tiku_exam_list_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.infoText = (TextView) convertView.findViewById(R.id.infoText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Exam exam = getItem(position);
        holder.title.setText(TextUtils.isEmpty(exam.getTitle()) ? "" : exam.getTitle());
        // A part is joined with " · " only when one is already there. For example, year 2015,
        // score 710 and time 0 give "2015年 · 满分710".
        StringBuilder info = new StringBuilder();
        if (exam.getExamyear() > 0) {
            info.append(exam.getExamyear()).append("年");
        }
        if (exam.getScore() > 0) {
            info.append(info.length() > 0 ? " · " : "").append("满分").append(exam.getScore());
        }
        if (exam.getTimeConsume() > 0) {
            info.append(info.length() > 0 ? " · " : "").append(exam.getTimeConsume()).append("分钟");
        }
        holder.infoText.setText(info);
        // When no value is positive, the line is hidden, so a row with only a title shows no empty
        // line.
        holder.infoText.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
