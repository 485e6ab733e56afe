/*
 * Binds each Comment into a row with its text, optional voice clip and picture, the commented
 * item's title and image, the author's avatar, name, source label and time, plus a like toggle.
 * Views are inflated once per row and cached in a ViewHolder stored as the view's tag. Because
 * rows are recycled, each bind resets every visible state it sets. Like state comes from
 * CommentDataMan.isUps, while the shown count lives in a local map that starts at zero and changes
 * only with taps in this adapter.
 */
package com.tormevex.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentAdapter extends BaseAdapter {
	/**
	 * Local like counts keyed by the comment id as a string; an id that has never been tapped
	 * shows "0".
	 */
	private Map<String, Integer> commentMaps = new HashMap<String, Integer>();
    /**
     * The list is used as given, so changes its owner makes appear after notifyDataSetChanged.
     */
    private List<Comment> items;
    private LayoutInflater inflater;
    private Context context;

    public MyCommentAdapter(Context context, List<Comment> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        
    }

    public int getCount() {
        return items.size();
    }

    public Comment getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only one row layout exists, so any recycled view can serve any position.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    class ViewHolder {
        ImageView userIcon;
        TextView title;
        
        TextView tTitle;

        TextView userName;
        ImageView mainimage;
        View imageContainer;
        View msgContainer;
        TextView dateText;
        TextView commentItemTime;
        TextView source;
        TextView zanText;
        ImageView zanImage;

        TextView numText;
        ImageView readedIcon;
        ImageView downloadBtn;
        ImageView commentImage;
        PublishAudioPlayer fayin;

        View topSeparator;
    }

    public View createView(int position, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        
        // Inflates against the parent for layout parameters without attaching, as AdapterView
        // children must not be added directly.
        View view = inflater.inflate(R.layout.rcomment_quanzimsg_row, viewGroup, false);

        return view;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final Comment news = getItem(position);
        // Only a fresh view looks up its children and applies the light font; a recycled view
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = createView(position, viewGroup);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {

                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);

                 holder.title = (TextView) convertView.findViewById(R.id.title);
                 holder.userName = (TextView) convertView.findViewById(R.id.userName);
                 holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                 holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.imageContainer = convertView.findViewById(R.id.mainimageContainer);
                holder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);
                 holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
                 holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
                holder.msgContainer = convertView.findViewById(R.id.msgContainer);
                
                FontUtils.populateRobotLight(holder.userName);
                FontUtils.populateRobotLight(holder.tTitle);
                FontUtils.populateRobotLight(holder.title);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            
            if (viewHolder.title != null) {
            	// Text and voice views are hidden first so a recycled row keeps nothing from the
            	// previous comment; each is shown again only when this comment has it.
            	viewHolder.title.setVisibility(View.GONE);
            	viewHolder.fayin.setVisibility(View.GONE);
            	try {
            		if(!TextUtils.isEmpty(news.getContent())) {
            			viewHolder.title.setText(news.getContent());
            			viewHolder.title.setVisibility(View.VISIBLE);
            		} 
            		// A voice clip needs a positive speak time and a URL starting with http; the
            		// player gets speakTime / 1000 rounded down, so 2500 gives 2.
            		if(news.getSpeakTime() > 0) {
            			String speakRUrl = news.getSpeakUrl();
            			if(!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            				viewHolder.fayin.setVisibility(View.VISIBLE);
            				viewHolder.fayin.setAudioLength(news.getSpeakTime() / 1000);
            				viewHolder.fayin.setAudio(news.getSpeakUrl(), true);
            			} else {
            				viewHolder.fayin.setVisibility(View.GONE);
            			}
            		}
            		// A comment picture also needs an http URL; otherwise the image is hidden and
            		// its bitmap cleared.
            		if(viewHolder.commentImage != null) {
            			if(!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().startsWith("http")) {
            				viewHolder.commentImage.setVisibility(View.VISIBLE);
            				ImageManager.bindCircleImage(viewHolder.commentImage, news.getImgUrl(), 0);
            			} else {
            				viewHolder.commentImage.setVisibility(View.GONE);
            				viewHolder.commentImage.setImageBitmap(null);
            			}
            		}
            		// The icon and text colour follow CommentDataMan's liked state, while the
            		// number beside them comes from the local map.
            		boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
            		
            		if(isUps) {
            			viewHolder.zanImage.setImageResource(R.drawable.rcomment_zan);
            			viewHolder.zanText.setTextColor(0xffbe1029);
            		} else {
            			viewHolder.zanImage.setImageResource(R.drawable.rcomment_zan_blur);
            			viewHolder.zanText.setTextColor(0xffaaaaaa);
            		}
            		
            		viewHolder.zanText.setText(getUps(news.getId()));
            		final ImageView zanImage = viewHolder.zanImage;
            		final TextView zanText = viewHolder.zanText;
            		// The tap reads the liked state again instead of reusing the bound value, so
            		// repeated taps toggle. A never-tapped, unliked comment goes to 1 and
            		// addUpComment; a second tap goes back to 0 and cancelUpComment.
            		viewHolder.zanImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
		            		if(isUps){
		            			zanImage.setImageResource(R.drawable.rcomment_zan_blur);
		            			zanText.setTextColor(0xffaaaaaa);
		            			cancelUps(news.getId());
		            			zanText.setText(getUps(news.getId()));
		            			CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(news.getId()));
		    				} else {
		    					zanImage.setImageResource(R.drawable.rcomment_zan);
		    					zanText.setTextColor(0xffbe1029);
		    					setUps(news.getId());
		    					zanText.setText(getUps(news.getId()));
		    					CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(news.getId()));
		    				}
						}
					});
            		
            	} catch(Exception e) {
            		// An exception in the content or like block is only printed, and binding goes
            		// on with the remaining fields.
            		System.out.println(e);
            	}
                
            }
            // The item section is shown only when the comment has a title; otherwise the container
            // is hidden so a recycled row shows no stale title.
            if(viewHolder.tTitle != null && !TextUtils.isEmpty(news.getTitle())) {
            	viewHolder.tTitle.setText(news.getTitle());
            	if(viewHolder.msgContainer != null) {
            		viewHolder.msgContainer.setVisibility(View.VISIBLE);
            	}
            } else {
            	if(viewHolder.msgContainer != null) {
            		viewHolder.msgContainer.setVisibility(View.GONE);
            	}
            }
            if(viewHolder.mainimage != null) {
            	// An item image URL must be longer than four characters to be loaded; otherwise
            	// its container is hidden.
            	if(!TextUtils.isEmpty(news.getTargetImgUrl()) && news.getTargetImgUrl().length() > 4) {
            		ImageManager.bindCircleImage(viewHolder.mainimage, news.getTargetImgUrl(), 0);
            		if(viewHolder.imageContainer != null) {
            			viewHolder.imageContainer.setVisibility(View.VISIBLE);
            		}
            		
            	} else {
            		if(viewHolder.imageContainer != null) {
            			viewHolder.imageContainer.setVisibility(View.GONE);
            		}
            	}
            }

            // The icon is cleared when there is no URL, so a recycled row does not keep the
            // previous user's avatar.
            if (viewHolder.userIcon != null && !TextUtils.isEmpty(news.getFromImgUrl())) {
                ImageManager.bindCircleImage(viewHolder.userIcon, news.getFromImgUrl(), 100);
            } else if (viewHolder.userIcon != null) {
                viewHolder.userIcon.setImageBitmap(null);
            }
            if(viewHolder.userName != null) {
            	viewHolder.userName.setText(news.getFromLabel());
            }
            if( viewHolder.source != null) {
            	viewHolder.source.setText(EToolUtils.getTypeLabel(news.getSource()));
            }

            if(viewHolder.commentItemTime != null) {
            	viewHolder.commentItemTime.setText(TimeUtil.getDateStr(news.getCreateTime()));
            }
            
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					    					
				}
			});
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					return false;
				}
			});
        }
        
        return convertView;

    }
    
    /**
     * Returns the local count as text, "0" when the id has no entry.
     */
    private String getUps(Long id) {
    	Integer num = commentMaps.get(String.valueOf(id));
    	return num == null ? 0 + "" : num + "";
    }

    /**
     * Decrements only a stored count; with no entry nothing is written, so a comment liked
     * elsewhere and un-liked here still shows "0".
     */
    private void cancelUps(Long id) {
    	Integer num = commentMaps.get(String.valueOf(id));
    	if(num == null) {
    		num = 0;
    	} else {
    		num = num -1;
    		commentMaps.put(String.valueOf(id), num);
    	}
    }

    /**
     * A missing count starts at 0 and is stored plus one, so a comment's first like here shows
     * "1".
     */
    private void setUps(Long id) {
    	Integer num = commentMaps.get(String.valueOf(id));
    	num = num == null ? 0 : num;
    	commentMaps.put(String.valueOf(id), num + 1);
    }
}
