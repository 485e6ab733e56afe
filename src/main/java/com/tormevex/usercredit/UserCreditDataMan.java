/*
 * Fetches the user's credit items from the server and caches them as JSON in preferences.
 * listUserCreditItem passes a converter to the inherited handle call. The converter turns the
 * response into UserCreditItem objects by reflection and writes them to the cache before returning
 * them. loadUserCreditItem reads that cache back, so a screen can show stored items before the
 * network answers.
 */
package com.tormevex.usercredit;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCreditDataMan extends SuperDataMan {

    private static UserCreditDataMan userDataMan;

    private UserCreditDataMan() {
        super();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public synchronized static UserCreditDataMan getUserCreditDataMan() {
        if (userDataMan == null)
            userDataMan = new UserCreditDataMan();
        return userDataMan;
    }

    public void listUserCreditItem(HttpModuleHandleListener httpModuleHandleListener) {
        // The h parameter picks the server handler; no other parameters are sent.
        String url = URLS.TATAERAAPI_URL + "h=QueryUserCreditItemHandler";
        Map<String, String> params = new HashMap();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<UserCreditItem> acticles = new ArrayList();
                try {
                    Class<UserCreditItem> c = UserCreditItem.class;
                    // Gson parses into a raw HashMap, which fillMapByReflect then turns into typed
                    // items.
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    saveUserCreditItem(acticles);
                } catch (Exception e) {

                }

                return acticles;
            }
        });
    }

    public void saveUserCreditItem(List<UserCreditItem> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("user_credit_item", data);
    }

    public List<UserCreditItem> loadUserCreditItem() {
        String json = getPref("user_credit_item", "");
        List list;
        // A missing or empty cache gives an empty list, never null.
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);

            Map<String, Object> datas = new HashMap<String, Object>();
            // The cached array is put in a map under "datas" because fillMapByReflect is given a
            // map here, as it is in the converter.
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(UserCreditItem.class, datas);
        }
        return list;
    }

}
