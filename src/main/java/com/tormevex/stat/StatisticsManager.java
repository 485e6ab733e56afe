/*
 * Collects statistics records and posts them as one bracketed, comma-joined array to a fixed stats
 * endpoint through two separate paths. push() hands a record to a background Looper thread, where
 * StatisticsHandler stores it in StatisticsDB and, when the network is up, uploads every stored
 * row up to the current max id, deleting those rows only on a 2xx reply. checkAndUpload() asks
 * that same thread to upload only once at least COUNT rows are stored. updateLog() instead buffers
 * strings in memory and signals a HandlerThread that drains the buffer into a single upload
 * without touching the database. Both paths end in doUpload(String), which sends the client
 * parameters from agent together with the logs and the app key.
 */
package com.tormevex.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormevex.base.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class StatisticsManager
{
    private static final String STATS_URL = "http://statserver.example:1180/stat/api.s?h=UKeepHandler";
    /**
     * Threshold for CHECK_AND_UPLOAD: with 15 stored rows nothing is sent, and with 16 an upload
     * runs.
     */
    private static final int COUNT = 16;
    /**
     * Cap on stored rows, checked in push() and again when ADD_ITEM is handled, so records past
     * 512 are never stored.
     */
    private static final int MAX = 512;
    private static final int CHECK_AND_UPLOAD = 1;
    private static final int FORCE_UPLOAD = 2;
    private static final int ADD_ITEM = 3;
    private Context mContext;
    private StatisticsDB sdb;
    private StatisticsRunnable runnable = null;
    private Agent agent;

    private HttpClientUtils.HttpApnSetting apnSetting;
    
//log-upload
    private static final int UPLOAD_INTERVAL = 15 * 1000;
    private volatile UpdateLogHandlerThread mHandlerThread;
    private static final int MAX_LOG_QUEUE_NUM = 256;
    private volatile ConcurrentLinkedQueue<String> uploadQueue = null;
    
    /**
     * With a null context nothing is set up, so push() returns false and checkAndUpload() does
     * nothing. The handler is created on the new thread, so a push() made right after construction
     * can return false until that thread's Looper is running.
     */
    StatisticsManager(Context con, String dbName){
        if(con != null){
            mContext = con.getApplicationContext();
            agent = new Agent(con);
            SQLiteDatabase database = null;
            try
            {
                   // If opening the database throws, the exception is swallowed and sdb stays
                   // null, so records reaching ADD_ITEM are dropped.
                   database = con.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            } catch (SQLiteException e)
            {
            }
            if (database != null) {
                   sdb = new StatisticsDB(database);
            }
            apnSetting = new HttpClientUtils.HttpApnSetting(con.getApplicationContext());
            runnable = new StatisticsRunnable();
            new Thread(runnable).start();
        }
    }
    
    /**
     * uploadQueue少于256条记录时,往uploadQueue添加记录,
     * 然后通知后台线程上传uploadQueue中所有数据
     */
    void updateLog(String log){
        // The double-checked creation relies on the volatile field so that other threads see the
        // fully built queue.
        if(uploadQueue == null){
            synchronized (StatisticsManager.class) {
                if(uploadQueue == null){
                    uploadQueue = new ConcurrentLinkedQueue<String>();
                }
            }
        }
        // Once 256 logs are pending, new logs are dropped silently.
        if(uploadQueue.size() < MAX_LOG_QUEUE_NUM){
            uploadQueue.add(log);
        }
        
        if(mHandlerThread == null){
            synchronized (StatisticsManager.class) {
                if(mHandlerThread == null){
                    mHandlerThread = new UpdateLogHandlerThread("updateLogHandlerThread");
                }
            }
        }
        // A message is posted on every call; if an earlier message has already drained the queue,
        // this one finds it empty and does nothing.
        mHandlerThread.sendMessage();
    }
    
    private class UpdateLogHandlerThread extends HandlerThread {
        private volatile Handler mHandler;
        
        /**
         * The thread starts here so that getLooper() in sendMessage() has a running thread to wait
         * on.
         */
        UpdateLogHandlerThread(String name) {
            super(name);
            start();
        }

        void sendMessage(){
            if(mHandler == null){
                synchronized (UpdateLogHandlerThread.class) {
                    if(mHandler == null){
                        mHandler = new AsynHandler(this.getLooper());
                    }
                }
            }
            if(mHandler != null){
                mHandler.sendEmptyMessage(0);
            }
        }
        
    }
    
    private class AsynHandler extends Handler {

        AsynHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            
            // Polls the first entry, then only as many more as the queue held at that moment, so
            // logs added during the loop wait for the next message. For example, "a", "b" and "c"
            // become "[a,b,c]". The polled logs are removed before the upload and are not put
            // back, whatever doUpload returns.
            if(!uploadQueue.isEmpty()){
                StringBuffer sBuffer = new StringBuffer();
                String logs = uploadQueue.poll();
                sBuffer.append('[');
                sBuffer.append(logs);

                int size = uploadQueue.size();
                for (int i = 0; i < size; i++) {
                    String log = uploadQueue.poll();
                    if (log != null) {
                        sBuffer.append(',');
                        sBuffer.append(log);
                    }
                }
                sBuffer.append(']');
                doUpload(sBuffer.toString());
                super.handleMessage(msg);
            }
            
        }
        
    }
        
    /**
     * Records the max id before reading, and passes that same bound to both queryBeforeId and
     * deleteBeforeId, so rows added after the snapshot survive the delete.
     */
    private synchronized void doUpload(){
        if (sdb != null && sdb.count() != 0) {
            long maxid = sdb.maxId();
            {
                StringBuffer sBuffer = new StringBuffer();
                Cursor cursor = sdb.queryBeforeId(maxid);
                try  {
                    sBuffer.append('[');
                    // An empty cursor returns without any request, and the finally block still
                    // closes the cursor.
                    if (cursor.moveToFirst()) {
                        sBuffer.append(cursor.getString(0));
                        while (cursor.moveToNext()) {
                            sBuffer.append(',');
                            sBuffer.append(cursor.getString(0));
                        }
                    } else {
                        return;
                    }
                    sBuffer.append(']');
                } catch (Exception e){
                    return;
                } finally {
                    cursor.close();
                }
                // Rows are deleted only when the POST succeeds, so after a failure they remain for
                // the next trigger.
                if(doUpload(sBuffer.toString())){
                    sdb.deleteBeforeId(maxid);
                }
            }
        }
    }
    
    /**
     * Returns true only for a 2xx status. Null or empty data, or a missing context, returns false
     * without any network call.
     */
    private boolean doUpload(String data){
        if(data == null || data.length() <= 0 ){
            return false;
        }else if(mContext == null){
            return false;
        }
        
        boolean success = false;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(STATS_URL);
            post.addHeader("Accept-Encoding", "gzip");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Map<String, String> maps = agent.clientParams();
            Random random = new Random();
            // These two keys are put after the agent parameters, so they replace any entries of
            // the same name.
            maps.put("logs", data);
            maps.put("appkey", StatApplication.mAppKey);
            
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null key or value are left out of the form body.
                if (key != null && value != null) {
                    nvps.add(new BasicNameValuePair(key, value));
                }
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            post.setEntity(entity);
            // The client is configured through apnSetting before the request is executed.
            apnSetting.setApn(client);
            HttpResponse resp = client.execute(post);
            // Integer division buckets the status code, so 204/100 is 2 (success) and 302/100 is 3
            // (failure).
            success = resp.getStatusLine().getStatusCode() / 100 == 2;
            entity.consumeContent();
            return success;
        } catch (Exception ex) {
            ex.printStackTrace();
            return success;
        } finally {
            try {
                // Runs on every path, including early exceptions, so the client's connections are
                // always released.
                client.getConnectionManager().shutdown();
            } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * Builds a "key=value&" string with a trailing '&' and skips null or empty values. For
     * example, {a:"x y", b:""} gives "a=x%20y&".
     */
    String paramString(Map<String, String> params){
        StringBuilder sb = new StringBuilder("");
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                sb.append(key).append("=").append(Uri.encode(value)).append("&");
            }
        }
        return sb.toString();
    }
    
    /**
     * True means only that ADD_ITEM was queued; the handler checks MAX again, because the row
     * count can change before the message runs.
     */
    boolean push(String json){
        boolean ret = false;
        int count = 0;
        if(sdb != null){
            count = sdb.count();
        }
        if(count < MAX && null != runnable && null != runnable.handler){
            Message msg = runnable.handler.obtainMessage(ADD_ITEM, json);
            if (runnable.handler.sendMessage(msg)) {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Requires the database to have opened, because sdb is used without a null check.
     */
    void clear(){
        sdb.deleteAll();
    }
    
    
    public void checkAndUpload(){
        if(runnable != null && runnable.handler != null){
            runnable.handler.sendEmptyMessage(CHECK_AND_UPLOAD);
        }
    }
    
    /**
     * A missing context is treated as connected.
     */
    private boolean isNetwork(){
        if(mContext == null){
            return true;
        }else{
            return DeviceUtils.isNetworkAvailable(mContext);
        }
    }
    
    private class StatisticsRunnable implements Runnable{
        Handler handler = null;

        @Override
        public void run() {
            // prepare() must run before the handler is created, so that StatisticsHandler binds to
            // this thread's Looper.
            Looper.prepare();
            handler = new StatisticsHandler();
            Looper.loop();
        }
        
    }
    class StatisticsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CHECK_AND_UPLOAD){
                // Forced and threshold uploads share the same synchronized doUpload(), so they
                // never overlap.
                if (sdb != null && sdb.count() >= COUNT) {
                    doUpload();
                }
            }else if (msg.what == FORCE_UPLOAD) {
                doUpload();
            }else if (msg.what == ADD_ITEM) {
                String json = (String) msg.obj;
                if(sdb != null && sdb.count() < MAX){
                    long id = sdb.push(json);
                    // A positive id is taken as a successful insert. Since each insert triggers a
                    // full upload when online, rows mainly build up while offline or after failed
                    // posts.
                    if(id > 0 && isNetwork()){
                        doUpload();
                    }
                }
            }
        }
    }
}
