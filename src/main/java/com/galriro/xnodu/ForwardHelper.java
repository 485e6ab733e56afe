/*
 * Static navigation helpers, most of which build an explicit Intent for a screen of this app, add
 * extras or flags, start it from the given Activity and set the open animation. openDetail turns
 * an id string and a type name into the matching detail screen. openTarget does the same using an
 * article object's own type checks. No state is kept between calls.
 */
package com.galriro.xnodu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.quanzi.QuanziForwardHelper;
import com.tormevex.read.ReadBrowserActivity;

import java.util.Map;

public class ForwardHelper {

	/**
	 *  直接跳转到高考的分类页面
	 * @param activity
	 */
	public static void toGaokaoCategoryActivity(Activity activity){
		Intent in = new Intent(activity, GaokaoCategoryActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * 跳转到分类文章页面。依赖于category和code
	 * @param activity
	 * @param code
	 * @param category
	 */
	public static void toSimpleCategoryActicleActivity(Activity activity, String code, String category){
		Intent in = new Intent(activity, SimpleCategoryActicleActivity.class);
		in.putExtra("code", code);
		in.putExtra("category", category);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * The day string is passed as the "day" extra.
	 */
	public static void toReadIndexListActivity(Activity activity, String day){
		Intent in = new Intent(activity, CetReadIndexListActivity.class);
		in.putExtra("day", day);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * This and toWordBookMenuActivity use startActivityForResult with request code 0, the new-task
	 * flag and the rtranslate animations instead of the default open pair.
	 */
	public static void toTranslateActivity(Activity activity){
		Intent in = new Intent(activity, TranslateActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		activity.startActivityForResult(in,0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

	public static void toWordBookMenuActivity(Activity activity){
		Intent in = new Intent(activity, WordBookMenuActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		activity.startActivityForResult(in,0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

	
	/**
	 * Only sets the exit animation, with no enter animation. It does not finish the activity, so
	 * callers pair it with Activity.finish.
	 */
	public static void finish(Activity activity){
		activity.overridePendingTransition(0, R.anim.base_open_out_anim);
	}
	
	public static void toCetExamListActivity(Activity activity){
		Intent in = new Intent(activity, CetBestExamListActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		activity.startActivityForResult(in,0);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
	
	public static void toMain(Activity activity){
		Intent in = new Intent(activity, Tabhome.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	public static void toSettingListActivity(Activity activity){
		Intent in = new Intent(activity, SettingListActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
	
	public static void toSettingActivity(Activity activity){
		Intent in = new Intent(activity, SettingActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * 本地的浏览器，一般用于指定链接
	 */
	public static void toExternBrowser(Activity activity, String url){
	      // An implicit VIEW intent lets the system pick an app for the URL; if none can handle
	      // it, startActivity throws ActivityNotFoundException.
	      Intent intent = new Intent();          
	      intent.setAction("android.intent.action.VIEW");    
	      Uri content_url = Uri.parse(url);   
	      intent.setData(content_url);  
	      activity.startActivity(intent);
	 }

	/**
	 * 打开一个news的详情界面。
	 * @param id
	 * @param type
	 */
	public static  void openDetail(String id, String type){
		// Uses the application instance as the context.
		openDetail(id, type, ETApplication.getInstance());
	}

	public static  void openDetail(String id, String type,Context context){
		try{
			// A non-numeric id throws NumberFormatException, which is caught at the end, so
			// nothing opens.
			final Long newsId = Long.parseLong(id);

			// Type names compare case-insensitively, and an unknown type opens nothing. Listen and
			// audio return at once, while the other matches fall through checks that cannot match
			// again. Exceptions from the read, baike, person and friend openers are swallowed.
			if("listen".equalsIgnoreCase(type) || "audio".equalsIgnoreCase(type)){
				ListenerBrowserActivity.openMsgById(newsId, context);
				return;
			}
			if("read".equalsIgnoreCase(type)){
				try{
					ReadBrowserActivity.open(newsId, context);
				}catch(Exception ex){
				}
			}
			if("baike".equalsIgnoreCase(type)){
				try{
					BaikeDetailActivity.open(newsId, context);
				}catch(Exception ex){
				}
			}
			
			// Person and friend both open the same index screen, with the id as text.
			if("person".equalsIgnoreCase(type)){
				try{
					QuanziForwardHelper.toQuanziIndexActivity(context, String.valueOf(newsId));
				}catch(Exception ex){
				}
			}
			
			if("friend".equalsIgnoreCase(type)){
				try{
					QuanziForwardHelper.toQuanziIndexActivity(context, String.valueOf(newsId));
				}catch(Exception ex){
				}
			}
		}catch(NumberFormatException nex){}
	}

	/**
	 * Dispatches on the article's own type flags; a null article does nothing. The listen branch
	 * casts context to Activity, so it needs one.
	 */
	public static void openTarget(TataActicle news,Context context){
		if(news!=null){
			if(news.isListen()){
				try{
					// The target map is converted to a ListenActicle by reflection; whether that
					// succeeds or throws, the screen is opened by id the same way.
					final ListenActicle acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());

					ListenerBrowserActivity.openById(news.getId(), (Activity) context);
				}catch(Exception ex){
					ListenerBrowserActivity.openById(news.getId(), (Activity) context);
				}
			}else if(news.isRead()){
				// Unlike the other branches, this call is not wrapped, so its exceptions reach the
				// caller.
				ReadBrowserActivity.open(news.getId(), context);
			}else if(news.isBike()){
				try{
					BaikeDetailActivity.open(news.getId(), context);
				}catch(Exception ex){
				}
			}
		}
	}

}
