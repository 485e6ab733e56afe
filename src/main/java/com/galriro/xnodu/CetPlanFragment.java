/*
 * Shows a study-plan screen: a list whose header holds three counters, a daily line and two line
 * charts, and whose rows are the reading history. onCreateView builds the list and the header and
 * keeps their views in fields. onLoad then fills those views from the listen, word, read and
 * daily-line data managers. onLoad runs on the first resume after each view creation, when the
 * fragment becomes visible, on pull-to-refresh and after the history is deleted. Each of these
 * paths writes straight into the views kept in fields, so onCreateView must run before any of
 * them.
 */
package com.galriro.xnodu;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.SpanUtils;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.read.ReadDataMan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CetPlanFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private CetPlanAdapter mAdapter;
    private TextView desc;
    private Long menuId;
    private String menuName;
    /**
     * Set back to true in onDestroyView, so a recreated view is loaded once on its next resume.
     */
    private boolean firstFlag = true;

    View setHeadBtn;
    Timer timer;
    Handler handler = new Handler();

    private LineChart lineChart;
    private LineChart lineChart2;

    private TextView detailBtn;
    private TextView moreBtn;

    private TextView readNumText;
    private TextView lookUpText;
    private TextView dayText;
    private TextView dailyLineText;
    private TataActicle dailyLine;


    /**
     * Non-null only after onCreateView; setUserVisibleHint checks it so nothing loads before the
     * views exist.
     */
    private View headerView;

    private View historyLabel;
    private View deleteHistoryBtn;


    /**
     * Inflates the header against the list so its layout params fit, but does not attach it. It
     * also stores the charts, counters and buttons in fields, which initStat and
     * refreshDailyLineView later write to.
     */
    private View getHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.cet_plan_head, parent, false);

        lineChart = (LineChart) headerView.findViewById(R.id.line_chart);
        lineChart2 = (LineChart) headerView.findViewById(R.id.line_chart2);

        readNumText = (TextView) headerView.findViewById(R.id.readNumText);
        dayText = (TextView) headerView.findViewById(R.id.dayText);
        lookUpText = (TextView) headerView.findViewById(R.id.lookUpText);
        dailyLineText = (TextView) headerView.findViewById(R.id.dailyLineText);
        detailBtn = (TextView) headerView.findViewById(R.id.detailBtn);
        moreBtn = (TextView) headerView.findViewById(R.id.moreBtn);


        // Both link-style buttons draw their text underlined.
        detailBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        FontUtils.populateRobotLight(dailyLineText);

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return headerView;
    }

    /**
     * Fills the three counters and then both charts. An exception at any step skips the steps
     * after it and leaves the rest of the header unchanged.
     */
    private void initStat() {
        try {
            int historySize = ListenDataMan.getListenDataMan().getTotalHistorySize();
            int daySize = ListenDataMan.getListenDataMan().getTotalReadDay();
            int lookUpSize = CetDataMan.getDataMan().getRememberedCount();
            String readCount = historySize + " 篇";
            String readDay = daySize + " 天";
            String lookUp = lookUpSize + " 个";

            // Each text is the number, a space and a one-character unit, so length() - 2 is where
            // the number ends. For 12 the text is "12 篇" with length 4, so characters 0 to 2
            // ("12") get size 24 and the main color.
            SpanUtils.changeTextSize(dayText, readDay, 0, readDay.length() - 2, 24, R.color.main_color);
            SpanUtils.changeTextSize(readNumText, readCount, 0, readCount.length() - 2, 24, R.color.main_color);
            SpanUtils.changeTextSize(lookUpText, lookUp, 0, lookUp.length() - 2, 24, R.color.main_color);

            initListenChart();
            initWordChart();
        } catch (Exception ex) {

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before onCreateView; the headerView check keeps onLoad from
        // touching views that are still null.
        if (isVisibleToUser && headerView != null) {
            onLoad();
        }
    }

    /**
     * Runs in this order: header counters and charts, the daily line, the history rows, then the
     * refresh spinner is stopped. The history rows are read synchronously; only the daily line
     * also waits on a network reply.
     */
    private void onLoad() {
        initStat();
        refreshDailyLine();

        List<ReadActicle> las = ReadDataMan.getReadDataMan()
                .listHistorys();
        refreshPullData(las);
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Hands the articles to the list adapter and toggles the history label and delete button.
     */
    public void refreshPullData(List<ReadActicle> las) {
        // Clearing first means each load replaces the rows instead of adding to them.
        mAdapter.clear();
        if (las != null) {
            mAdapter.addAll(las);
        }
        // A null list and an empty list both count as no history, and both hide the label and the
        // delete button.
        if (las == null || las.size() < 1) {
            deleteHistoryBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        } else {
            deleteHistoryBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cet_list_index, container, false);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        // The adapter starts with an empty list; rows come only through refreshPullData.
        mAdapter = new CetPlanAdapter(getActivity(), new ArrayList<ReadActicle>());

        headerView = getHeaderView(mListView);
        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        // Without a menuName the title keeps the text from the layout.
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
            }
        });

        historyLabel = view.findViewById(R.id.historyLabel);
        deleteHistoryBtn = view.findViewById(R.id.deleteHistoryBtn);
        deleteHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadDataMan.getReadDataMan().removeAllHistory();
                ToastUtils.show("已清除");
                // Reloading after the wipe gives an empty history, so refreshPullData hides the
                // label and the button.
                onLoad();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // A pull gesture calls onRefresh, which runs onLoad.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("indexfragment");
        // First resume after the view is created loads once; later reloads come from visibility
        // changes or pull-to-refresh.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstFlag = true;
    }


    /**
     * Shows the cached first daily line at once, then asks for a fresh list. A successful reply
     * replaces it with the first fresh item; a failure or an empty reply keeps what was already
     * shown.
     */
    private void refreshDailyLine() {
        List<TataActicle> tas = TataDataMan.getDataMan().getDailyLines();
        if (tas != null && tas.size() > 0) {
            refreshDailyLineView(tas.get(0));
        }

        TataDataMan.getDataMan().listDailyLines(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> tas = (List<TataActicle>) datas;
                if (tas != null && tas.size() > 0) {
                    refreshDailyLineView(tas.get(0));
                }
            }
        });
    }

    private void refreshDailyLineView(TataActicle ta) {
        // The item is stored even when its title is empty. Only the text update is skipped then,
        // so the previous title stays on screen.
        dailyLine = ta;

        if (!TextUtils.isEmpty(ta.getTitle())) {
            dailyLineText.setText(ta.getTitle());

        }

    }

    /**
     * Builds the listening chart from the recent-day stats map; ChatUtils reads that map by the
     * keys "0", "1", and so on, in order.
     */
    private void initListenChart() {
        Map<String, Object> recentStat = ListenDataMan.getListenDataMan().listRecentListenDay();
        ChatUtils.initChart(recentStat, lineChart, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Same set-up as initListenChart, but fed from the word statistics and drawn into the second
     * chart.
     */
    private void initWordChart() {
        Map<String, Object> recentStat = CetDataMan.getDataMan().listRecentWordStats();
        ChatUtils.initChart(recentStat, lineChart2, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
