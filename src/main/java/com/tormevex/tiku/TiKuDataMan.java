/*
 * Fetches exams and exam menus from the quiz service and keeps local copies: single exams as JSON
 * files in a cache directory, and lists as JSON strings in preferences keyed by category. Network
 * results are converted inside the IHttpJsonConvert callbacks passed to the inherited handle
 * method. The list queries write their result to preferences there, so the matching load method
 * can return it later. It is a process-wide singleton obtained through getDataMan, and it also
 * holds the setting for immediate right/wrong feedback.
 */
package com.tormevex.tiku;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TiKuDataMan extends SuperDataMan {

    private TiKuDataMan(){}

    private static TiKuDataMan dataMan;

    /**
     * Root directory for cached exam files; checkCacheBase creates it on demand before each read
     * and write.
     */
    public static final String TiKU_PATH = "/sdcard/tatatimes/tiku/cache";

    private void checkCacheBase() {
        File fileBase = new File(TiKU_PATH);
        if (!fileBase.exists()) {
            fileBase.mkdirs();
        }
    }

    /**
     * Both helpers join the cache directory with a file name; getFile only builds the path and
     * does not touch the disk.
     */
    public static  boolean isExistFile(String fileName){
        String path=TiKU_PATH + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }
    public static String getFile(String fileName){
        String path=TiKU_PATH + "/" + fileName;
        return path;
    }

    /**
     * Serialises the exam with the shared Gson into exam_<id>.txt, the same name getCacheExam
     * reads back.
     */
    public void putCacheExam(Exam exam) {
        checkCacheBase();
        String fileName="exam_"+exam.getId()+".txt";
        String file = TiKuDataMan.getFile(fileName);
        String userStr = ETMan.getMananger().getGson().toJson(exam);
        FileUtil.writeFileString(userStr,file);
    }

    /**
     * Returns null when no file exists for the id or when the stored JSON fails to parse.
     */
    public Exam getCacheExam(Integer id) {
        checkCacheBase();
        String fileName="exam_"+id+".txt";
        String file = TiKuDataMan.getFile(fileName);
        File fileObj=new File(file);
        if (!fileObj.exists()){
            return null;
        }
        String bookStr = FileUtil.getStrByFile(file);
        try {
            return ETMan.getMananger().getGson().fromJson(bookStr, Exam.class);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The preference stores 0 for on and 1 for off, with a default of 1, so the feature stays off
     * until setAutoRightWrong(true) saves 0.
     */
    public boolean isAutoRightWrong(){
        return getPref("tiku_config_auto_rightwrong",1)==0;
    }
    public void setAutoRightWrong(boolean isAuto){
        savePref("tiku_config_auto_rightwrong",isAuto?0:1);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized TiKuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TiKuDataMan();
        }
        return dataMan;
    }


    public void queryExamById(Integer id,HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://quiz-api.example/quizapi/api.s?h=QueryTikuExamByIdHandler&id="+id;
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Exam acticles = null;
                try {
                    Class parameterizedClass = Exam.class;
                    // The response's data field is Base64-decoded and then decrypted before it is
                    // parsed into a map and filled into an Exam by reflection; any failure along
                    // the way makes the converter return null.
                    JSONObject obj = new JSONObject(json);
                    String data=obj.getString("data");
                    data= EncryptUtil.decrypt(EncryptUtil.decodeBase64(data));
                    Map<String, Object> datas = ETMan.getMananger().getGson().fromJson(data, HashMap.class);
                    acticles=(Exam)ReflectionUtil.fillObjectByReflect(parameterizedClass, datas);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public void listExamMenuList(HttpModuleHandleListener httpModuleHandleListener) {
        final String type="all";
        String url = "http://quiz-api.example/quizapi/api.s?h=QueryTikuExamMenuHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Starts empty, so a parse failure yields an empty list; on success the list is
                // also cached under the category all before it is returned.
                List<ExamMenu> acticles=new ArrayList<>();
                try {
                    Class parameterizedClass = ExamMenu.class;
                    Map<String,Object> datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles= (List<ExamMenu>)ReflectionUtil.fillMapByReflect(parameterizedClass, datas);
                    saveExamMenuByCategory(type, acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * The type is sent as a query parameter and reused as the preferences category, so
     * loadExamByCategory(type) returns the last list that converted successfully.
     */
    public void listExameList(final String type,HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://quiz-api.example/quizapi/api.s?h=QueryTikuExamHandler&type="+type;
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Exam> acticles=new ArrayList<>();
                try {
                    Class parameterizedClass = Exam.class;
                    Map<String,Object> datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles= (List<Exam>)ReflectionUtil.fillMapByReflect(parameterizedClass, datas);
                    saveExamByCategory(type,acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public void saveExamMenuByCategory(String code, List<ExamMenu> las){
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("tiku_exammenu_"+code, data);
    }

    public List<ExamMenu> loadExamMenuByCategory(String code){
        String data = getPref("tiku_exammenu_"+code,"");
        List<ExamMenu> result;
        // A missing or empty preference yields an empty list rather than null.
        if (TextUtils.isEmpty(data)){
            result=new ArrayList<>();
        }else {
            // Gson turns the stored array into plain maps, which are wrapped under the key datas
            // and filled into ExamMenu objects by reflection.
            List<ExamMenu> datas = ETMan.getMananger().getGson().fromJson(data, List.class);
            Map<String,Object> datass = new HashMap<>();
            datass.put("datas", datas);
            result=(List<ExamMenu>)ReflectionUtil.fillMapByReflect(ExamMenu.class, datass);
        }
        return result;
    }

    public void saveExamByCategory(String code, List<Exam> las){
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("tiku_exam_"+code, data);
    }

    public List<Exam> loadExamByCategory(String code){
        String data = getPref("tiku_exam_"+code,"");
        List<Exam> result;
        if (TextUtils.isEmpty(data)){
            result=new ArrayList<>();
        }else {
            // Same shape as loadExamMenuByCategory, producing Exam objects from the tiku_exam_
            // key.
            List<Exam> datas = ETMan.getMananger().getGson().fromJson(data, List.class);
            Map<String,Object> datass = new HashMap<>();
            datass.put("datas", datas);
            result=(List<Exam>)ReflectionUtil.fillMapByReflect(Exam.class, datass);
        }
        return result;
    }

}
