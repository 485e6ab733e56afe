/*
 * Shows downloadable word lists in a ListView under a header row. On first resume, any cached
 * menus are shown right away, then replaced by the server list when it arrives. Each row's
 * download action fetches that list's words behind a progress dialog. Tapping a row opens its
 * detail screen only once its words are cached.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.rwordbook.WordBookMenu;
import com.tormevex.rwordbook.WordMenuDataMan;
import com.tormevex.rwordbook.WordbookMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class WordBookMenuActivity extends ETActivity{

    /**
     * Backing list for mAdapter, replaced in place by refreshPullData.
     */
    private ArrayList<WordBookMenu> items = new ArrayList<WordBookMenu>();
    private WordbookMenuAdapter mAdapter;
    private boolean isFirst = true;
    /**
     * Created in onCreate. Later downloads reuse this one dialog.
     */
    private ProgressDialog progressDialog = null;

    private View getHeaderView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(this).inflate(R.layout.rtranslate_word_menu_index_head, viewGroup, false);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cetbest_rtranslate_word_menu_index);

        View setttingBtn = findViewById(R.id.setttingBtn);
        setttingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView gridView = (ListView)findViewById(R.id.topicList);

        gridView.addHeaderView(getHeaderView(gridView));

        mAdapter = new WordbookMenuAdapter(this, items);
        gridView.setAdapter(mAdapter);

        // The adapter reports a row's download request through this listener, passing the list's
        // code.
        mAdapter.setWordDownloadListener(new WordbookMenuAdapter.WordDownloadListener() {
            @Override
            public void downloadWordMenu(String code) {
                downloadWords(code);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions include the header row, so one is subtracted to get the adapter index.
                WordBookMenu menu = mAdapter.getItem(position - 1);

                if (menu != null) {
                    String code = menu.getCode();
                    // Rows whose words were never downloaded only show a toast asking for a
                    // download first.
                    if (WordMenuDataMan.getDataMan().isCachedMenuWords(code)) {
                        WordBookForwardHelper.toWordBookMenuDetailActivity(menu ,WordBookMenuActivity.this);
                    } else {
                        ToastUtils.show("请先下载单词库");
                    }
                }
            }
        });

        View title_dividerline = findViewById(R.id.title_dividerline);
        // The divider line is shown only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this);

        setOverScrollMode(gridView);
    }

    public void downloadWords(String code) {

        // The dialog is shown only if it is not already showing, so a second download keeps the
        // first message.
        showLoadingView("正在下载，请稍等");

        WordMenuDataMan.getDataMan().listMenuWords(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // A failure only closes the dialog, with no message.
                dismissLoadingView();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // Refreshes the rows so their downloaded state can change. The downloaded data
                // itself is not used here.
                mAdapter.notifyDataSetChanged();
                ToastUtils.show("下载成功");

                dismissLoadingView();
            }
        });
    }

    private void showLoadingView(String text) {
        if (progressDialog!= null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(text);
                progressDialog.show();
            }
        }
    }

    private void dismissLoadingView() {
        if (progressDialog!= null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The cached menus are shown first when they are non-empty. The network result then replaces
     * them if it is non-null, and failures keep the cache on screen.
     */
    public void loadFromServer() {

        List<WordBookMenu> menus = WordMenuDataMan.getDataMan().loadCacheWordMenus();
        if (menus != null && menus.size() > 0) {
            refreshPullData(menus);
        }

        WordMenuDataMan.getDataMan().listWordMenus(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {}

            @Override
            public void onComplete(Object input, Object datas) {
                List<WordBookMenu> menus = (List<WordBookMenu>)datas;
                if (menus != null) {
                    refreshPullData(menus);
                }
            }
        });
    }

    /**
     * Clears and refills items, then notifies the adapter.
     */
    public void refreshPullData(List<WordBookMenu> menus) {
        items.clear();
        items.addAll(menus);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns off the overscroll glow. The lint suppression covers the API level check.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The server load runs on the first resume only, not on every return to the screen.
        if(isFirst){
            isFirst = false;
            loadFromServer();
        }
    }

}
