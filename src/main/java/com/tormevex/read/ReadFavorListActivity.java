/*
 * Shows the saved favorite articles. On the first resume, and on each refresh, the list is
 * reloaded from ReadDataMan.listFavors() into the items list that the adapter reads. Tapping a row
 * opens the article in ReadBrowserActivity. A long press asks in a SwDialog whether to delete the
 * article and, on confirm, removes it through ReadDataMan and reloads. The items list is shared
 * with the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.tormevex.read;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ReadActicle;

import java.util.ArrayList;
import java.util.List;

public class ReadFavorListActivity extends ETActivity implements
		EListView.IXListViewListener {

    private ReadIndexListAdapter mAdapter;
    private ListView mListView;
    private List<ReadActicle> items;

    private View listViewBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_favor_list);

        // Created before the adapter, so the adapter and this activity hold the same list object.
        items = new ArrayList<ReadActicle>();
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ReadIndexListAdapter(this, items);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the shown items list; the delete handler removes the
                // article taken from it here.
                final ReadActicle article = items.get(position);
                if (article != null) {
                    SwDialog exitDialog = new SwDialog(ReadFavorListActivity.this, "删除收藏", "你确定要删除此收藏吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {

                        @Override
                        public void handle() {
                            // The delete handler removes the article of the tapped row.
                            ReadDataMan.getReadDataMan().removeFavor(article);
                            onLoad();
                        }
                    });
                    exitDialog.show();
                    // Returning true consumes the long press, so the item click listener does not
                    // also open the article.
                    return true;
                }
                return false;
            }


        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				ReadActicle news = mAdapter.getItem(i);
				if (news != null) {
					ReadBrowserActivity.open(news, ReadFavorListActivity.this);
				}
			}

		});

		
    }
	private boolean isFirstFlag = true;
	@Override
	public void onResume() {
		super.onResume();
		
		// Loads only on the first resume. Returning from the browser keeps the current list; later
		// reloads come from onRefresh or a deletion.
		if(isFirstFlag){
			isFirstFlag = false;
			onLoad();
		}
	}

	@Override
	public void loginBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	
	private TextView desc;

	private void onLoad() {
	    // Clears first so a reload never appends to the previous favorites.
	    clearData();
		desc.setText("正在加载...");
		List<ReadActicle> articles = ReadDataMan.getReadDataMan().listFavors();
		if (articles != null && articles.size() > 0) {
	        refreshPullData(articles);
	        // Runs after refreshPullData, which shows this button for a non-empty list, so the
	        // button ends hidden whenever favorites are found.
	        listViewBtn.setVisibility(View.GONE);
		} else {
		    desc.setText("当前列表没有内容");
		}
	}
	
	public void clearData(){
        items.clear();
        mAdapter.notifyDataSetChanged();
	}
	
	public void refreshPullData(List<ReadActicle> news) {
		if (news != null) {
		    if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
		    }
            // Appends rather than replaces; onLoad clears the list beforehand.
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
		}
	}

    Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
