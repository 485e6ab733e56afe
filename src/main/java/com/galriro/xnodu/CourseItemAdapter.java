/*
 * Adapts a caller-owned list of TataActicle rows to a ListView, showing each title and, for listen
 * items, a history background when the item is in readedSet. addAll replaces the list contents and
 * rebuilds readedSet by asking the local database which of the new ids have a "#listen" history
 * record. getView fills a ListenActicle from each listen item's target map, records whether its
 * mp3 file exists, and remembers that object for the row view.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.history.TTSQLDataMan;
import com.tormevex.listen.FileDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CourseItemAdapter extends ArrayAdapter<TataActicle> {

    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    /**
     * Keys are row views, so an entry goes away once its view is collected; a recycled view maps
     * to the ListenActicle of the row it showed last.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

    private List<TataActicle> items;

    

    /**
     * Only mp3 paths found on disk are stored, always with true; a missing key means the file was
     * not found or the row was not drawn.
     */
    private Map<String, Boolean> fileExistMap = new ConcurrentHashMap<String, Boolean>();

    private Set<String> readedSet = new HashSet<String>();

    /**
     * The next addAll clears and refills the set given here, so the caller's set changes as well.
     */
    public void setReadedSet(Set<String> readedSet) {
        this.readedSet = readedSet;
    }

    public CourseItemAdapter(Context context, List<TataActicle> items) {
        // Resource 0 is passed because getView inflates its own layout; getCount and getItem read
        // items, not ArrayAdapter's own storage.
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions return null, e.g. position 3 in a 3-item list.
        if (position >= 0 && position < getCount()) return items.get(position);
        return null;
    }

    public void addAll(List<TataActicle> lms) {
        // Replaces rather than appends: 5 rows followed by addAll of 3 leaves 3. lms must not be
        // the items list itself, or clearing first would empty both.
        items.clear();
        items.addAll(lms);
        readedSet.clear();

        readedSet.addAll(getReadedSet(lms));
        notifyDataSetChanged();
    }

    /**
     * For ids 1, 2 and 3 it queries "1#listen", "2#listen" and "3#listen"; if the database returns
     * only item 2, the result is {"2#listen"}.
     */
    private Set<String> getReadedSet(List<TataActicle> ts) {
        List<String> ids = new ArrayList<String>();
        Set<String> results = new HashSet<String>();
        for (TataActicle data : ts) {
            ids.add(data.getId() + "#listen");
        }

        List<TataActicle> tas = TTSQLDataMan.getDbDataManager().listTataActicles(ids);
        for (TataActicle t : tas) {
            results.add(t.getId() + "#listen");
        }
        return results;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.course_item_row, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (news.isListen()) {
                // Any exception from the reflection fill or the file check is swallowed, leaving
                // the row with just its title.
                try {
                    ListenActicle ba = ((ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget()));
                    if (FileDownload.isExistFile(ba.getMp3path())) {
                        fileExistMap.put(ba.getMp3path(), true);
                    }

                    tempNewsMap.put(convertView, ba);
                    // The key is built from the ListenActicle id and compared with keys built from
                    // TataActicle ids in getReadedSet.
                    String historyId = ba.getId() + "#listen";
                    if (readedSet.contains(historyId)) {
                        convertView.setBackgroundResource(R.drawable.selector_bg_list_item_history);
                    } else {
                        convertView.setBackgroundResource(R.drawable.selector_bg_list_item);
                    }
                } catch (Exception e) {
                }
            }

           
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
