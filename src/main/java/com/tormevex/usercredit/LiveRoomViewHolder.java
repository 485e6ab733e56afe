package com.tormevex.usercredit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one list row; which fields are set depends on the row layout.
 */
public class LiveRoomViewHolder {

    ImageView liveImage;//关联产品图片

    TextView pTypeIcon;//类型图标
    TextView viewTimesText;//浏览次数
    ImageView pTypePointIcon;//类型图标后面的短竖线

    TextView liveroomDesc;
    TextView liveroomAddr;
    ImageView userIcon;
    TextView userTitle;

    //点播
    TextView typeIcon;//类型图标

    TextView productTitle;//课程名称
    ImageView liveImage1;//讲师图片1
    ImageView liveImage2;//讲师图片2
    ImageView liveImage3;//讲师图片3
    TextView backTime;//回播时间

    /**
     * Drawn as a TextView but used as a line.
     */
    TextView timelineHLine;//标题上方横线
    TextView tipNum;//消息条数

    //即将开始和正在直播的布局
    View willDeadLineTime;
    TextView backCity;
    TextView backDay;
    TextView typeIconHour;
    TextView typeIconMinutes;
    TextView typeIconSeconds;


    //最下面的加上去后的播放状态和信息条数布局
    View playIcon;//播放icon
    View playText;//播放文字

}
