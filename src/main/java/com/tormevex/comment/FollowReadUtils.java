/*
 * Finds and colours words in Android TextViews by comparing a spoken or typed line against a
 * target text. Keywords are split on the separators that isSplit recognises, and each word's
 * whole-word occurrences in the title are located as [start, end) pairs. The populate methods turn
 * those pairs into main-colour ForegroundColorSpan ranges. A looser path splits both strings on
 * punctuation into word sets for includeReads, excludeReads and the percentage in markReadScores.
 * The class has no fields, so each call depends only on its arguments.
 */
package com.tormevex.comment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 跟读工具类
 *
 */
public class FollowReadUtils {
	/**
	 * Splits the lower-cased keyword on separators into distinct words and gathers every
	 * whole-word match of each in the title. A word between two separators is kept only with at
	 * least two characters, while the trailing word needs just one. For "a cat sat", "a" is
	 * skipped at i=1, "cat" is taken at i=5 and "sat" is taken after the loop.
	 */
	private static List<int[]> getQueryMarker(String aTone, String aTitle) {
        String keyword = aTone.toLowerCase();
        String title = aTitle.toLowerCase();

        List<String> strs = new ArrayList<String>();
        int lastIndex = -1;

        int i = 0;
        for (i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);

            //检查是否是分隔符
            if (isSplit(c)) {
                //此次有词需要检查
                if (i > lastIndex + 2) {
                    String word = keyword.substring(lastIndex + 1, i);
                    if (strs.contains(word) == false) {
                        strs.add(word);
                    }
                }

                lastIndex = i;
            }
        }

        // After the loop i equals the keyword length, so this takes the word after the last
        // separator, or the whole keyword when it has no separator.
        if (i >= lastIndex + 2) {
            String word = keyword.substring(lastIndex + 1, i);
            if (strs.contains(word) == false) {
                strs.add(word);
            }
        }

        List<int[]> markers = new ArrayList<int[]>();
        for (String word : strs) {
            markers.addAll(getQueryMarkerByWord(word, title));
        }

        return markers;
    }

    /**
     * Returns the start of the first case-insensitive whole-word occurrence of word in title, or
     * -1 when there is none or word is empty.
     */
    public static int getStartPos(String word, String title) {
    	List<int[]> datas = getQueryMarkerByWord(word, title);
    	if(datas.size() > 0) {
    		int[] poses = datas.get(0);
    		if(poses.length > 0) {
    			return poses[0];
    		}
    	}    	
    	return -1;
    }
    
    /**
     * 获得词汇的索引
     */
    private static List<int[]> getQueryMarkerByWord(String aWord, String aTitle) {
        // Records [start, end) only for occurrences bounded on both sides by a separator or a
        // string edge; an embedded hit moves the search on by one character. For "cat" in "concat
        // cat.", index 3 is rejected because 'n' precedes it, and index 7 is accepted with a space
        // before and '.' after, giving [7, 10].
        String word = aWord.toLowerCase();
        String title = aTitle.toLowerCase();

        int pos = 0;
        List<int[]> markers = new ArrayList<int[]>();
        int len = word.length();

        while (true) {
            pos = title.indexOf(word, pos);
            // An empty word would match at every position without advancing, so it ends the scan
            // with an empty list.
            if (pos < 0 || len == 0) {
                break;
            }

            //检查是否是边缘字符
            if (pos != 0) {
                char c = title.charAt(pos - 1);
                if (isSplit(c) == false) {
                    pos += 1;
                    continue;
                }

            }

            if (pos + len <= title.length() - 1) {
                char c1 = title.charAt(pos + len);
                if (isSplit(c1) == false) {
                    pos += 1;
                    continue;
                }

            }

            // The end is the first separator after pos, which is pos + len unless word itself
            // contains a separator; resuming there skips the matched word.
            int end = getWordEnd(title, pos);
            markers.add(new int[]{pos, end});
            pos = end;
        }

        return markers;
    }

    /**
     * 是否是分隔或者标示符
     */
    private static boolean isSplit(char c) {
        // Space-like characters, tabs, newlines, brackets, quotes, commas, periods, question and
        // exclamation marks and semicolons, ASCII or full-width, count as boundaries; a hyphen
        // does not, unlike in getWords.
        if(c == ' ' || c == '(' || c == ')' || c == '（' || c == '）' || c == ','
                || c == ' ' || c == '\t' || c == '\n' || c == '\'' || c == '‘' || c == '’' || c == '.' || c == '。' || c == '\"'
                || c == '?' || c == '？' || c == '!' || c == '！'
                || c == ';' || c == '；')
            return true;

        return false;
    }
	
    private static int getWordEnd(String title, int pos) {
        for(int i = pos + 1; i < title.length(); i++) {
            char c = title.charAt(i);
            
            if(isSplit(c)) {
                return i;
            }
        }
        
        return title.length();
    }
    
    private static Set<String> getWords(String aStr) {
        Set<String> sets = new HashSet<String>();
        // Listed punctuation becomes spaces and the text is split on single spaces, so adjacent
        // separators put an empty string in the set; the set drops duplicates and keeps no order.
        String str = aStr.replace(",", " ").replace(".", " ").replace("-", " ").replace("!", " ").replace("；", " ").replace("'"," ").replace(";"," ").replace("?", " ");
        str = str.trim();
        String[] strs = str.split(" ");        
        for(String s : strs) {
            sets.add(s);
        }
        
        return sets;
    }
    
    /**
     * Distinct words of str1 absent from str2, compared lower-case, in set order; includeReads
     * below keeps the shared ones instead.
     */
    public static List<String> excludeReads(String str1, String str2) {
    	Set<String> lineSets = getWords(str1.toLowerCase());
    	Set<String> titleSets = getWords(str2.toLowerCase());
    	List<String> result = new ArrayList<String>();
    	for(String s : lineSets) {
    		if(titleSets.contains(s) == false) {
    			result.add(s);
    		}
    	}
    	
    	return result;
    }
    
    public static List<String> includeReads(String str1, String str2) {
    	Set<String> lineSets = getWords(str1.toLowerCase());
    	Set<String> titleSets = getWords(str2.toLowerCase());
    	List<String> result = new ArrayList<String>();
    	for(String s : lineSets) {
    		if(titleSets.contains(s) == true) {
    			result.add(s);
    		}
    	}
    	
    	return result;
    }
    
    public static int markReadScores(String reads, String title) {
        try {
            reads = reads.replace(",", " ");
            reads = reads.replace(".", " ");
            reads = reads.replace("!", " ");
            reads = reads.replace("?", " ");
            reads = reads.replace("；", " ");
            reads = reads.replace(";", " ");
            reads = reads.replace("-", " ");
            reads = reads.replace("\t", " ");
            reads = reads.replace("\n", " ");
            reads = reads.replace("'"," ");

            title = title.replace("'"," ");
            title = title.replace("；", " ");
            title = title.replace(";"," ");
            title = title.replace(",", " ");
            title = title.replace(".", " ");
            title = title.replace("!", " ");
            title = title.replace("?", " ");
            title = title.replace("-", " ");
            title = title.replace("\t", " ");
            title = title.replace("\n", " ");
        } catch(Exception e) {}
        int notMatchNum = 0;
        int matchNum = 0;
    	Set<String> lineSets = getWords(reads.toLowerCase());
    	Set<String> titleSets = getWords(title.toLowerCase());
    	for(String s : lineSets) {
    		if(titleSets.contains(s) == true) {
    			matchNum += s.length();
    		} else {
    			notMatchNum += s.length();
    		}
    	}
    	
    	int titleSize = 0;
    	for(String s : titleSets) {
    		titleSize += s.length();
    	}
    	titleSize += notMatchNum;
    	if(titleSize == 0) {
    		return 0;
    	} else {
    		return 100 * matchNum/(titleSize);
    	}    	
    }
    public static void populateTranslateReads(TextView aTextView, String aTone,
			String aTitle) {
		// Colours in the title the whole-word occurrences of the words it shares with the tone;
		// the plain title is set first so it shows even when nothing matches.
		List<String> datas = FollowReadUtils.includeReads(aTone, aTitle);
		List<int[]> dses = new ArrayList<int[]>();
		for(String data : datas) {
			if(data != null) {
				List<int[]> markers = FollowReadUtils.getQueryMarker(data, aTitle);
				
				if(markers != null) {
					dses.addAll(markers);
				}
			}
		}
		
		aTextView.setText(aTitle);
		
		if(dses.size() >= 1) {						
			Spannable span = new SpannableString(aTitle);
			int titleColor = aTextView.getResources().getColor(R.color.main_color);
			for(int[] d : dses) {
				int start = d[0];
				int end = d[1];

				span.setSpan(new ForegroundColorSpan(titleColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}							
		
			aTextView.setText(span);  
		}
				
	}
    public static void populateReads(TextView aTextView, String aTone,
    		String aTitle) {
    	// The tone's words that are missing from the title are marked inside aTone itself, so the
    	// highlighted text is the tone, not the title.
    	List<String> datas = FollowReadUtils.excludeReads(aTone, aTitle);
    	List<int[]> dses = new ArrayList<int[]>();
    	for(String data : datas) {
    		if(data != null) {
    			List<int[]> markers = FollowReadUtils.getQueryMarker(data, aTone);
    			
    			if(markers != null) {
    				dses.addAll(markers);
    			}
    		}
    	}
    	
    	if(dses.size() >= 1) {						
    		Spannable span = new SpannableString(aTone);
    		int titleColor = aTextView.getContext().getResources().getColor(R.color.main_color);
    		for(int[] d : dses) {
    			int start = d[0];
    			int end = d[1];
    			
    			span.setSpan(new ForegroundColorSpan(titleColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}							
    		
    		aTextView.setText(span);   
    	} else {
    		aTextView.setText(aTone);
    	}
    	
    	
    }
    
    public static void populateRead(TextView aTextView, String aKeyword,
                                     String aTitle) {
        List<int[]> ds = FollowReadUtils.getQueryMarker(aKeyword, aTitle);
    	
		if(ds.size() >= 1) {						
			Spannable span = new SpannableString(aTitle);
			int titleColor = aTextView.getContext().getResources().getColor(R.color.main_color);
			for(int[] d : ds) {
				int start = d[0];
				int end = d[1];
				
				span.setSpan(new ForegroundColorSpan(titleColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}							
			
			aTextView.setText(span);   
		} else {
			aTextView.setText(aTitle);
		}		
    }

    /**
     * Returns [start, end) pairs covering each "((" ... "))" group, with end just past the closing
     * pair. "a((b))c((d))" gives [1,6] and [7,12]. The search resumes after idx2 and stops once
     * either marker is missing.
     */
    public static int[][] getMarkerNews(String aTitle) {
        if (aTitle.length() == 0) {
            return new int[0][];
        }

        int len = aTitle.length();
        List<int[]> cells = new ArrayList<int[]>();
        int start = 0;
        while (start < len) {
            int idx1 = aTitle.indexOf("((", start);
            int idx2 = aTitle.indexOf("))", start);

            if (idx1 <= -1 || idx2 <= 0) {
                break;
            }

            start = idx2 + 1;

            cells.add(new int[]{idx1, idx2 + 2});
        }

        int[][] rtn = new int[cells.size()][2];
        cells.toArray(rtn);
        return rtn;
    }

    /**
     * Walks back from start - 2 to the nearest of the two space characters it checks and returns
     * the index after it, or 0 at the string start. For "hello world" and start 8, index 6 is 'w'
     * and index 5 is a space, so it returns 6.
     */
    public static int getLastStart(int start, String title) {
        int s = start - 2;
        while (true) {
            if (s < 0) {
                return 0;
            }
            char c = title.charAt(s);
            if (c == ' ' || c == ' ') {
                return s + 1;
            }
            s -= 1;
        }
    }
}
