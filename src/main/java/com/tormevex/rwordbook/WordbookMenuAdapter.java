/*
 * Binds vocabulary-list rows for a ListView from a list the caller owns, and hands taps on a row's
 * download button back through WordDownloadListener. getView asks WordMenuDataMan whether a list's
 * words are cached, so the button label only changes when the caller calls notifyDataSetChanged
 * after a download.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevex.rtranslate.R;

import java.util.List;

/**
 * Rows of vocabulary lists: the title and a download button that reads "已下载" once the list's
 * words are cached. Reads the caller's list, so the caller refills it and calls
 * notifyDataSetChanged.
 */
public class WordbookMenuAdapter extends BaseAdapter {

    /**
     * Implemented by the screen that does the download; it receives the code of the tapped list.
     */
    public interface WordDownloadListener {
        void downloadWordMenu(String code);
    }

    private Context context;
    private List<WordBookMenu> items;
    /**
     * Null until set, and taps are ignored while it is null.
     */
    private WordDownloadListener wordDownloadListener;

    public WordbookMenuAdapter(Context context, List<WordBookMenu> items) {
        this.context = context;
        this.items = items;
    }

    public void setWordDownloadListener(WordDownloadListener wordDownloadListener) {
        this.wordDownloadListener = wordDownloadListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null for a position outside the list (the header's -1). */
    @Override
    public WordBookMenu getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the caller refills the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rtranslate_word_menu_row, parent, false);
        }
        final WordBookMenu menu = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(menu.getTitle());
        TextView downloadBtn = (TextView) convertView.findViewById(R.id.downloadBtn);
        downloadBtn.setText(WordMenuDataMan.getDataMan().isCachedMenuWords(menu.getCode()) ? "已下载" : "下载");
        // A new listener is set on every bind, so a recycled row reports the code of the list it
        // now shows, not the list it was first inflated for.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordDownloadListener != null) {
                    wordDownloadListener.downloadWordMenu(menu.getCode());
                }
            }
        });
        return convertView;
    }
}
