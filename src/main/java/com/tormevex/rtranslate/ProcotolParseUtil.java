/*
 * Turns HTTP download responses into a WordQuery, a raw JSONObject or a flat string map.
 * parseWordQuery reads the meaning list from "basic". It reads up to three phonetic keys, but only
 * when "lname" is present. parseMap flattens the top-level keys into strings.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.HttpResponses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcotolParseUtil {

    /**
     * Any exception, including a malformed body, yields null rather than a partly filled
     * WordQuery. Without a "basic" array the meaning is a fixed placeholder text; otherwise each
     * entry is followed by ";\n".
     */
    public static WordQuery parseWordQuery( DownloadResponse downloadResponse,String word) {
        WordQuery query = null;
        try {
            JSONObject json= HttpResponses.asJsonObject(downloadResponse);
            query= new WordQuery();
            
            if(!json.isNull("basic")){
            JSONArray basic= json.getJSONArray("basic");
           
            StringBuilder sb = new StringBuilder("");
            for( int i=0; i<basic.length();i++){
                sb.append(basic.getString(i)).append(";\n");
            }
            String means= sb.toString();
            query.setMean(means);
            }else{
            	
            	query.setMean("暂无");
            }
            
            query.setWord(word);
        	String spell="";
            if (!json.isNull("lname")) { // lname表示有发音
            	if (!json.isNull("sm")) {
	            	String sm = String.valueOf(json.get("sm")); // sm表示美国发音音标的unicode码
	            	if(!TextUtils.isEmpty(sm)){
	            		spell="美["+sm +"]";	
	            		query.setUsSpell(spell);
	            	}
            	}
            	
            	// spell still holds the sm-based value (or "") here, so an empty "ussm" re-sets
            	// the US spelling to that earlier value. With sm "a" and ussm "", the US spelling
            	// stays the one built from "a".
            	if (!json.isNull("ussm")) { // ussm表示美国发音音标形式/join/
	            	String sm = String.valueOf(json.get("ussm"));
	            
	            	if(!TextUtils.isEmpty(sm)){
	            		spell="美["+sm +"]";	
	            	}
	            	query.setUsSpell(spell);
            	}
            	
            	// Unlike the US keys there is no emptiness check, so an empty value still produces
            	// a spelling with empty brackets, stored through setSpell.
            	if (!json.isNull("uksm")) { // uksm表示英国发音音标的unicode码
            		String sm = String.valueOf(json.get("uksm")); 
            		spell="英["+sm +"]";	
            		query.setSpell(spell);
            	}

            	
            }
        }catch (Exception e ){
            query = null;
        }
        return query;
    }

    public static JSONObject parse( DownloadResponse downloadResponse) {
        JSONObject json= HttpResponses.asJsonObject(downloadResponse);
        return json;
    }


	/**
	 * Values pass through String.valueOf, so nested objects and arrays arrive as their JSON text.
	 * A null JSON object gives an empty map. A JSONException stops the loop and returns whatever
	 * was added so far.
	 */
	public static Map<String, String> parseMap(DownloadResponse downloadResponse) {
		 JSONObject json= HttpResponses.asJsonObject(downloadResponse);
	        Map<String,String> results=   new HashMap<String, String>();
	        try{
	        	if(json!=null){
	        		Iterator<String> it = json.keys();
	        		while(it.hasNext()){
	        			String key=it.next();
	        			String val=String.valueOf(json.get(key));
	        			results.put(key, val);
	        			
	        		}
	        		
	        		
	        	}
	        	
	        	
	        }catch(JSONException  e){
	        	
	        	
	        }
	        
			return results;
	}

}
