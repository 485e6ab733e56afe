/*
 * Runs a listening fill-in-the-blank practice. Each FollowRead that shares the opened item's
 * fromId and source becomes a pager card, and its sentence is split into word labels and input
 * boxes for the blank words. onCreate reads the item from the intent and loads the list from local
 * storage, or from the network when that is empty. It then copies the list into viewPageDatas, the
 * same list the adapter holds, and jumps to the opened item. The field news tracks the shown item,
 * and paging, the prev and next buttons and the audio player all key off its id. Typed answers are
 * stored per item and offset, so rebuilding a card restores them.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.base.view.FlowLayout;
import com.tormevex.readfollow.BlankWord;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CourseListenLinePracticeDetailActivity extends ETNoBackFragmentActivity{

	private ViewPager mViewPager;
	private View nextBtn;
	private View prevBtn;
	private TextView progressText;
	private TextView scoresText;
	private Paint mPaint;
	/**
	 * The item currently shown; canNext, next, prev, canPrev and getCurrentPage compare it by id.
	 */
	private FollowRead news;
	/**
	 * Ordered list as loaded from FollowReadDataMan; navigation searches it by id, so duplicate
	 * ids resolve to the first match.
	 */
	private List<FollowRead> followReads = new ArrayList<FollowRead>();
	private CirclePageIndicator indicator;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Cleared on the first onResume.
	 */
	private boolean isFirst = true;

	/**
	 * Same list object the adapter holds, so it is only cleared and refilled in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<FollowRead> viewPageDatas = new ArrayList<FollowRead>();

	/**
	 * Index last reported by onPageSelected.
	 */
	private int currentPage;
	private SystemBarTintManager tintManager;

	/**
	 * Starts the practice for one item; a null item or context does nothing. From an Activity it
	 * uses startActivityForResult with request code 0 and the open animations. From any other
	 * context it calls startActivity, which the new-task flag allows.
	 */
	public static void open(FollowRead news, Context context){
		if(news==null || context==null){
			return;
		}
		Intent in = new Intent(context, CourseListenLinePracticeDetailActivity.class);
		in.putExtra("news", news);

		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		
		if(context instanceof Activity){
			Activity activity = ((Activity)context);
			activity.startActivityForResult(in, 0);
			activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
		}else{
			context.startActivity(in);
		}
	}


	/**
	 * On API levels above KITKAT_WATCH the status bar color is set directly. On KitKat and KitKat
	 * watch the bars are made translucent and a SystemBarTintManager draws the color behind the
	 * status bar. Older versions keep the default.
	 */
	@SuppressLint("NewApi")
	public void setStatusColor() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
				getWindow().setStatusBarColor(this.getResources().getColor(R.color.main_statusbar_color));
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
				tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintColor(this.getResources().getColor(R.color.main_statusbar_color));
				tintManager.setStatusBarTintEnabled(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusColor();
		super.onCreate(savedInstanceState);

		// Nothing later changes the result, so the caller gets RESULT_OK however the screen is
		// left.
		setResult(RESULT_OK);

		// requestFeature must run before setContentView below; any exception it throws is ignored.
		try{
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		}catch(Exception e){
		}

		// Must be present, because initMenuFollowRead dereferences it.
		news = (FollowRead) getIntent().getSerializableExtra("news");

		setContentView(R.layout.course_listen_line_practice_detail);

		progressText = (TextView) findViewById(R.id.progressText);
		scoresText = (TextView) findViewById(R.id.scoresText);
		prevBtn = findViewById(R.id.prevBtn);
		nextBtn = findViewById(R.id.nextBtn);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		mPaint.setTextAlign(Paint.Align.LEFT);  
		mPaint.setTextSize(18f);  

		// Moves news to the following item, then shows its page; the index is recomputed from the
		// updated news rather than derived from currentPage.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canNext()){
					FollowRead fr = next();
					if(fr!=null){
						news = fr;
						mViewPager.setCurrentItem(getCurrentPage());

						refreshData();
					}
				}
			}
		});

		// Mirror of the next handler, using prev().
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canPrev()){
					FollowRead fr = prev();
					if(fr!=null){
						news = fr;
						mViewPager.setCurrentItem(getCurrentPage());	

						refreshData();
					}
				}
			}
		});

		// The adapter must exist before initMenuFollowRead, whose synchronous branch calls
		// notifyDataSetChanged and setCurrentItem.
		initViewPager();
		initMenuFollowRead();

		refreshData();
	}

	private void initViewPager(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new ViewPagerAdapter(viewPageDatas);
		// Up to four neighbouring cards on each side stay instantiated instead of being destroyed
		// and rebuilt by instantiateItem.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(viewPagerAdapter);

		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);

		// 5dp converted to pixels, used as the dot radius.
		final float density = DensityUtil.dip2px(this, 5);
		indicator.setRadius(density);
		indicator.setStrokeColor(0xFFFFFFFF);
		indicator.setStrokeWidth(2);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setPageColor(0x00000000);

		// Page changes are listened for through the indicator, which is bound to the pager above.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes update news from the shared list, keeping it in step with the buttons.
				// Any previous score is hidden and the new item's audio starts; position 1 of 3
				// items shows 2/3.
				news = viewPageDatas.get(position);
				progressText.setText((position+1)+"/"+viewPageDatas.size());
				currentPage = position;
				
				scoresText.setVisibility(View.GONE);
				
				playSpeak();
				refreshData();
			}

		});
	}

	/**
	 * True when news is found in followReads and is not its last entry. With ids 10, 20, 30, news
	 * 20 matches at index 1 and 1+1 < 3, so the result is true. News 30, or an id not in the list,
	 * gives false.
	 */
	private boolean canNext(){
		if(followReads!=null){
			for(int i=0;i<followReads.size();i++){
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();

				if(frId!=null && frId.equals(news.getId())){
					if((i+1)<followReads.size()){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the entry after the one matching news, or null when news is last or absent; with ids
	 * 10, 20, 30 and news 20 it returns 30.
	 */
	private FollowRead next(){
		if(followReads!=null){
			for(int i=0;i<followReads.size();i++){
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();

				if(frId!=null && frId.equals(news.getId())){
					if((i+1)<followReads.size()){
						return followReads.get(i+1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Index of news in followReads by id, falling back to 0 when news is null or no entry matches.
	 */
	private int getCurrentPage(){
		if(news!=null){
			for(int i=0;i<followReads.size();i++){
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();

				if(frId!=null && frId.equals(news.getId())){
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Entry before the one matching news, or null when news is first or absent; news 20 in 10, 20,
	 * 30 gives 10.
	 */
	private FollowRead prev(){
		if(followReads!=null){
			for(int i=0;i<followReads.size();i++){
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();

				if(frId!=null && frId.equals(news.getId())){
					if((i-1)>=0){
						return followReads.get(i-1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks only the first entry: true whenever its id differs from news. An id not in the list
	 * therefore yields true while prev() returns null, and the click handler ignores that null.
	 */
	private boolean canPrev(){
		if(followReads!=null && followReads.size()>0){
			FollowRead fr = followReads.get(0);
			Long frId = fr.getId();
			if(frId!=null && !frId.equals(news.getId())){
				return true;
			}
		}

		return false;
	}

	private void initMenuFollowRead(){
		// Reads the stored list for the opened item's fromId and source; the result may be null or
		// empty.
		followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(),news.getSource());

		// A non-empty local list is used as is; the network load runs when the local load
		// returns null or an empty list.
		if(followReads!=null && followReads.size()>0){
			viewPageDatas.clear();
			viewPageDatas.addAll(followReads);
			viewPagerAdapter.notifyDataSetChanged();
			setFirstIn();
		}else{
			// On failure the pager stays empty. On success the data is reread from
			// FollowReadDataMan, not taken from the datas argument.
			LazyListenDataMan.getDataMan().listFollowReads(news.getFromId(), news.getSource(), new HttpModuleHandleListener() {
				@Override
				public void onFail(Object input, String msg) {
				}

				@Override
				public void onComplete(Object input, Object datas) {
					followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(),news.getSource());

					viewPageDatas.clear();
					viewPageDatas.addAll(followReads);
					viewPagerAdapter.notifyDataSetChanged();
					setFirstIn();

					// Needed because the refreshData call in onCreate may have run while the list
					// was still empty.
					refreshNextPrev();
				}
			});
		}
	}

	/**
	 * Stops any current playback first, so only the shown item's audio plays.
	 */
	private void playSpeak(){
		AudioMgr.stop();
		final String speakUrl = news.getSpeakUrl();
		AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
			@Override
			public void success() {
			}

			@Override
			public void playover() {
			}
		});
	}
	
	/**
	 * Positions the pager on the opened item once data is in: shows progress such as 2/3, starts
	 * its audio and selects its page. The local currentPage shadows the field and does not update
	 * it.
	 */
	private void setFirstIn(){
		final int currentPage = getCurrentPage();
		progressText.setText((currentPage+1)+"/"+viewPageDatas.size());
		playSpeak();

		mViewPager.setCurrentItem(currentPage);

	}

	/**
	 * Only refreshes button visibility.
	 */
	private void refreshData(){
		refreshNextPrev();
	}

	/**
	 * Each button is shown only when a move in its direction is possible; hidden buttons take no
	 * space because they use GONE.
	 */
	public void refreshNextPrev(){
		if(canNext()){
			nextBtn.setVisibility(View.VISIBLE);
		}else{
			nextBtn.setVisibility(View.GONE);
		}

		if(canPrev()){
			prevBtn.setVisibility(View.VISIBLE);
		}else{
			prevBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void loginBack(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops audio so playback does not continue after the screen closes.
		AudioMgr.stop();
		super.onDestroy();
	}
	@Override
	protected void onResume(){
		super.onResume();

		if(isFirst){
			isFirst = false;
		}
	}

	@Override
	public void finish(){
		super.finish();
	}

	/**
	 * Statistics key and value; the value is the id as text, which becomes "null" when the id is
	 * null.
	 */
	public String getStatType() {
		return "followread_detail_practice";
	}
	
	public String getStatValue() {
		return news.getId()+"";
	}

	
	/**
	 * Pager adapter over the activity's viewPageDatas. Each card is a FlowLayout of word labels
	 * and answer boxes, cached per item id and rebuilt by fillFlowLayout on every instantiation.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private List<FollowRead> datas;
		/**
		 * View cache keyed by item id. As a WeakHashMap, an entry can vanish once its key object
		 * is no longer strongly referenced, and instantiateItem then inflates a fresh card.
		 */
		private Map newsView = new WeakHashMap();
		/**
		 * Item id as text mapped to the card's FlowLayout, which validAnswer and clearAnswer
		 * search for answer boxes.
		 */
		private Map<String, FlowLayout> followMap = new HashMap<String,FlowLayout>();
		/**
		 * Records, with value 1, the positions whose check button has been pressed.
		 */
		private Map<Integer,Integer> showTextMap = new HashMap<Integer,Integer>();
		
		public ViewPagerAdapter(List<FollowRead> datas){
			this.datas = datas;
		}
		
		/**
		 * Compares each answer box's text with the expected word in its tag using
		 * CourseUtils.matchAnswer. Rejected boxes turn red and accepted ones dark, and the method
		 * returns the number rejected; an unknown id returns 0.
		 */
		public int validAnswer(String followId){
			FlowLayout view = followMap.get(followId);
			int error = 0;
			if(view!=null){
				for(int i=0;i<view.getChildCount();i++){
					View childView = view.getChildAt(i);
					if(childView instanceof EditText){
						EditText et = (EditText) childView;
						final String answer = (String) et.getTag();
						final String input = et.getText().toString();
						
						if(!CourseUtils.matchAnswer(input, answer)){
							et.setTextColor(0xFFFF0000);
							error ++ ;
						}else{
							et.setTextColor(0xFF191919);
						}
					}
				}
			}
			return error;
		}
		
		/**
		 * Resets every answer box to the normal text color and always returns true.
		 */
		public boolean clearAnswer(String followId){
			FlowLayout view = followMap.get(followId);
			boolean isValid = true;
			if(view!=null){
				for(int i=0;i<view.getChildCount();i++){
					View childView = view.getChildAt(i);
					if(childView instanceof EditText){
						EditText et = (EditText) childView;
						et.setTextColor(0xFF191919);
					}
				}
			}
			return isValid;
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged destroy and reinstantiate all current
		 * pages, which is how the refilled list reaches the pager.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the card view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Skips positions that no longer exist after the list changed. The card stays in the
			// cache for reuse.
			if(position>=datas.size() || position<0){
				return;
			}
			
			final FollowRead n = datas.get(position);
			
			View view = (View) newsView.get(n.getId());
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final FollowRead n = datas.get(position);
			// Reuses a cached card when present; inflation passes the pager only for layout
			// params, without attaching.
			View view = (View) newsView.get(n.getId());
			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(CourseListenLinePracticeDetailActivity.this);
				view = layoutInflater.inflate(R.layout.course_listen_line_practice_card, mViewPager, false);
				
				newsView.put(n.getId(), view);
			}

			final FlowLayout contentText = (FlowLayout) view.findViewById(R.id.content);
			final ImageView readBtn = (ImageView) view.findViewById(R.id.readBtn);
			final TextView toggleBtn = (TextView) view.findViewById(R.id.toggleBtn);
			
			// Re-registered on every instantiation so validation sees the current layout.
			followMap.put(String.valueOf(n.getId()),contentText);
			
			// Rebuilds the words and answer boxes from scratch, restoring saved input.
			fillFlowLayout(contentText, n.getContent(),n.getBlankWords(),String.valueOf(n.getId()));
			
			readBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String speakUrl = n.getSpeakUrl();
					AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
						@Override
						public void success() {
						}

						@Override
						public void playover() {
						}
					});
				}
			});
			toggleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label change and the showTextMap entry mark this card as checked. Size
					// counts blank words, or 0 when there are none. With 3 blanks and 1 rejected
					// input the score ends in 1/3 on the error background; 0 errors show the pass
					// text.
					showTextMap.put(position, 1);
					toggleBtn.setText("检查答案");
					
					int error = validAnswer(String.valueOf(n.getId()));
					final int size;
					if(n.getBlankWords()==null){
						size = 0;
					}else{
						size = n.getBlankWords().size();
					}
					
					scoresText.setVisibility(View.VISIBLE);
					if(error==0){
						scoresText.setText("perfect! 通过!");
						scoresText.setBackgroundResource(R.drawable.btn_round_scores);
					}else{
						scoresText.setText("错误个数:"+error+"/"+size);
						scoresText.setBackgroundResource(R.drawable.btn_round_scores_error);
					}
				}
			});
			// Detaching first means a cached card that is still a child of the container is not
			// added twice, which addView would reject.
			container.removeView(view);
			container.addView(view);
			return view;
		}
		
		private void fillFlowLayout(FlowLayout container, String content, List<BlankWord> words, final String followId){
			LayoutInflater layoutInflater = LayoutInflater.from(CourseListenLinePracticeDetailActivity.this);
			container.removeAllViews();
			
			Map<Integer,BlankWord> wordMap = new HashMap<Integer,BlankWord>();
			if(words!=null){
				for(BlankWord bw:words){
					// Offsets key the map, so two blanks with the same offset keep only the later
					// one; offsets at or past the token count are never shown.
					wordMap.put(bw.getOffset(), bw);
				}
			}
			
			final String[] datas = content.split(" ");
			
			for(int i=0;i<datas.length;i++){
				final BlankWord bw = wordMap.get(i);
				
				if(bw!=null){
					final EditText editView = (EditText) layoutInflater.inflate(R.layout.course_listen_line_practice_edittext,container,false );
					// The tag holds the expected answer that matching reads back.
					editView.setTag(bw.getContent());
					container.addView(editView);
					
					final int offset = i;
					TextWatcher watcher = new TextWatcher(){
						@Override
						public void afterTextChanged(Editable s) {
							// Each edit is stored under the item id and offset, then the box is
							// recolored by the same matching rule as validAnswer.
							LazyListenDataMan.getDataMan().putAnwser(followId, offset, editView.getText().toString(),bw.getContent());
							
							editView.setTextColor(0xFF191919);
							
							final String answer = (String) editView.getTag();
							final String input = editView.getText().toString();
							
							if(!CourseUtils.matchAnswer(input, answer)){
								editView.setTextColor(0xFFFF0000);
							}else{
								editView.setTextColor(0xFF191919);
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}
					};
					editView.addTextChangedListener(watcher);
					
					// setText runs after the watcher is attached, so restoring the saved input
					// stores it again and colors it at once.
					final String lastInput = LazyListenDataMan.getDataMan().getAnswer(followId, i);
					editView.setText(lastInput);
					wordMap.remove(i);
				}else{
					String ta = datas[i];
					final TextView wordTextView = (TextView) layoutInflater.inflate(R.layout.course_listen_line_practice_textview,container,false );
					// Every word but the first gets a leading space, because the split removed
					// the separators.
					if(i!=0){
						ta = " "+ta;
					}
					
					wordTextView.setText(ta);
					container.addView(wordTextView);
				}
			}
		}
	}
}
