/*
 * Adapts a caller-owned list of WordBook entries to a ListView with two row kinds: letter headers
 * (isSpecial) and ordinary words. Count and items come from that list, not from ArrayAdapter's own
 * storage, so the list passed in is the one clear, updateWordBook and addNews change. getView
 * binds title, meaning and a separator through a Holder cached in the row's tag.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookAdapter extends ArrayAdapter<WordBook> {

    private List<WordBook> items;

    public WordBookAdapter(Context context, List<WordBook> items) {
        // Resource 0 and no objects are passed because getView inflates its own layouts and the
        // overrides below read items directly.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WordBook getItem(int position) {
        // Out-of-range positions, such as -1 from a shifted click, give null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        WordBook news = getItem(position);
        // Type 0 for headers and 1 for words, matching getViewTypeCount of 2, so a recycled
        // convertView always has the layout of its own kind.
        return news.isSpecial() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View createView(int position, ViewGroup parent) {
        WordBook news = getItem(position);
        View convertView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (news.isSpecial()) {
            convertView = layoutInflater.inflate(
                    R.layout.rtranslate_wordbook_char_row_text, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.rtranslate_wordbook_row_text,
                    parent, false);
        }
        return convertView;
    }

    public void updateWordBook(List<WordBook> wordBooks) {
        if (wordBooks != null) {
            items.addAll(wordBooks);
        }

        // Notifies even when wordBooks is null, so a preceding clear() still reaches the list.
        notifyDataSetChanged();
    }

    public void addNews(List<WordBook> newses) {
        if (newses != null) {
            items.addAll(0, newses);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordBook news = getItem(position);

        // Rows without an item or a word return whatever convertView was passed in, possibly null.
        if (news == null || news.getWord() == null) {
            return convertView;
        }

        Holder holder = null;

        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new Holder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.blackSeprator = convertView.findViewById(R.id.blackSeprator);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            holder = (Holder) convertView.getTag();

            if (holder.title != null) {
                if (news.isSpecial()) {
                    // Headers show their single letter uppercased, e.g. "a" as "A".
                    holder.title.setText(news.getWord().toUpperCase());
                } else {
                    holder.title.setText(news.getWord());
                }
            }

            if (holder.subtitle != null) {
                if (!TextUtils.isEmpty(news.getMeans())) {
                    // Multi-line meanings are flattened onto one line, each newline becoming three
                    // spaces.
                    holder.subtitle.setText(news.getMeans().replace("\n","   "));
                } else {
                    holder.subtitle.setText("");
                }
            }

            // 下一项是普通单词时才显示分隔线
            if (holder.blackSeprator != null) {
                // The separator shows only when the next item exists and is a word, so it is
                // hidden under the last row and before each header.
                WordBook wb = getItem(position + 1);
                if (wb != null && !wb.isSpecial()) {
                    holder.blackSeprator.setVisibility(View.VISIBLE);
                } else {
                    holder.blackSeprator.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    class Holder {
        TextView title;
        TextView subtitle;
        View blackSeprator;
    }

    @Override
    public void clear() {
        // Empties the shared list without notifying; the shown callers follow with updateWordBook,
        // which does notify.
        items.clear();
    }


}
