/*
 * Remembers whether the last thing heard was a listen article or a radio program, and reopens it.
 * A single preference holds "0" after saveListenRecent or "1" after saveRadioRecent, so the later
 * call wins. getLastActicle reads that flag and fetches the last radio and the last article from
 * their own data managers. It wraps both in a Recent whose title and image come from the one the
 * flag names.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.text.TextUtils;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;

public class RecentDataMan extends SuperDataMan{

    private static RecentDataMan dataMan = null;

    private RecentDataMan(){

    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized RecentDataMan getDataMan(){
        if(dataMan == null){
            dataMan = new RecentDataMan();
        }
        return dataMan;
    }

    public void saveListenRecent(){
        savePref("recent_article_last", "0");
    }

    public void saveRadioRecent(){
        savePref("recent_article_last", "1");
    }

    /**
     * Holds both last items plus the title and image of the one to display. The two constructors
     * differ only in argument order, and that order picks the source.
     */
    public static class Recent {
        private boolean isListenFirst;
        private String title;
        private String imgUrl;
        private ListenActicle listenActicle;
        private Radio radio;

        public Recent(ListenActicle listenActicle, Radio radio) {
            this.listenActicle = listenActicle;
            this.radio = radio;

            // A null article leaves title and image null but still marks the entry as
            // listen-first.
            if (this.listenActicle != null) {
                this.title = listenActicle.getTitle();
                this.imgUrl = listenActicle.getImgUrl();
            }

            isListenFirst = true;
        }

        public Recent(Radio radio, ListenActicle listenActicle) {
            this.listenActicle = listenActicle;
            this.radio = radio;

            if (this.radio != null) {
                this.title = radio.getName();
                this.imgUrl = radio.getImgUrl();
            }

            isListenFirst = false;
        }

        public boolean isListenFirst() {
            return isListenFirst;
        }

        public void setListenFirst(boolean isListenFirst) {
            this.isListenFirst = isListenFirst;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public ListenActicle getListenActicle() {
            return listenActicle;
        }

        public void setListenActicle(ListenActicle listenActicle) {
            this.listenActicle = listenActicle;
        }

        public Radio getRadio() {
            return radio;
        }

        public void setRadio(Radio radio) {
            this.radio = radio;
        }
    }

    public Recent getLastActicle(){
        String json = getPref("recent_article_last", "");
        Recent recent = null;
        // An empty value means neither save method has run yet, so there is nothing to reopen.
        if(TextUtils.isEmpty(json)){
            return null;
        }else{
            Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
            ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();

            // Only "0" selects the article; any other non-empty value, including "1", selects the
            // radio.
            if("0".equalsIgnoreCase(json)){
                recent = new RecentDataMan.Recent(la, radio);
            }else{
                recent = new RecentDataMan.Recent(radio, la);
            }
        }

        return recent;
    }

    public void openLastActicle(Activity activity){
        Recent recent  = getLastActicle();
        // With no recorded history, only a toast is shown.
        if(recent == null) {
            ToastUtils.show("您还未听过任何节目");
        }else{
            // Only a listen-first entry is opened here; a radio-first entry returns without
            // action.
            if(recent.isListenFirst()){
                ListenerBrowserActivity.open(recent.getListenActicle(), activity);
            }
        }
    }
}
