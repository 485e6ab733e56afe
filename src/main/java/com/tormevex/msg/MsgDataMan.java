/*
 * Fetches messages for a comma-separated list of sources from a fixed HTTP endpoint through the
 * inherited handle method. The converter turns the JSON reply into a List<Msg>, and the listeners
 * below save each message into the local msg table through MsgSQLDataMan. receiveMsgs(source)
 * ignores failures and results. receiveMsgsFromUI passes failures on to the caller and reports how
 * many messages were newly stored. Both delegate to the three-argument receiveMsgs, which does the
 * request.
 */
package com.tormevex.msg;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDataMan extends SuperDataMan {
    private static MsgDataMan dataMan;

    private MsgDataMan() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share a single instance.
     */
    public static synchronized MsgDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MsgDataMan();
        }
        return dataMan;
    }

    public void receiveMsgs(String source){
        receiveMsgs(source, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The converter below always returns a list, possibly empty, so this loop needs no
                // null check.
                List<Msg> msgs = (List<Msg>)datas;
                for(Msg msg : msgs){
                    MsgSQLDataMan.getDbDataManager().saveMsg(msg);
                }
            }
        });
    }

    public void receiveMsgsFromUI(String source, final HttpModuleHandleListener listener){
        receiveMsgs(source, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                if(listener != null)
                    listener.onFail(input, msg);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<Msg> msgs = (List<Msg>)datas;
                // Only messages that saveMsg actually inserts are counted. For example, 5 received
                // of which 2 are already stored gives 3.
                int total = 0;
                for(Msg msg : msgs){
                    boolean isOk = MsgSQLDataMan.getDbDataManager().saveMsg(msg);
                    if(isOk) total++;
                }

                if(listener != null){
                    // The count is passed as an Integer in the datas slot, and MsgListActivity
                    // casts it back.
                    listener.onComplete(input,total);
                }
            }
        });
    }

    public void receiveMsgs(String source, HttpModuleHandleListener httpModuleHandleListener) {
        // The source list is appended directly to the query string and no other parameters are
        // sent.
        String url = "http://msg.example/appapi/api.s?h=ReceiveMsgsHandler&source="+source ;

        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Msg> msgs = new ArrayList<>();
                try {
                    // The JSON is first parsed into a HashMap and then turned into Msg objects by
                    // reflection. Any exception leaves the empty list, so the listener sees zero
                    // messages.
                    msgs = ReflectionUtil.fillMapByReflect(Msg.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }
                return msgs;
            }
        });
    }

}
