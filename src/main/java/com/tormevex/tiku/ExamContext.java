/*
 * Keeps the flattened page list of an exam and the current pager position. It converts between
 * question numbers (headers excluded) and pager positions (headers included), using the per-part
 * question counts in pos.
 */
package com.tormevex.tiku;

import java.util.ArrayList;
import java.util.List;

public class ExamContext {
	private List<ExamItem> questions=new ArrayList<ExamItem>();
	private Exam exam;
	
	
	/**
	 * pos[i] is the number of questions in part i.
	 */
	private int[] pos;
	private int currentIndex=0;
	
	public ExamContext(Exam exam){
		this.exam = exam;
		this.questions=exam.toExamItems();
		
		List<Part> parts=exam.getParts();
		pos=new int[parts.size()];
		for(int i=0;i<parts.size();i++){
			pos[i]=parts.get(i).getQuestions().size();		
		}
	}
	
	public List<Part> getParts() {
		return exam.getParts();
	}
	
	// Maps a question index to its pager position, counting the part header items before it
	public int getAdjustedPos(int currentIndex) {
		int total = 0;
		int incre=1;
		if (currentIndex != 0) {
			for (int i = 0; i < pos.length; i++) {
				total = total + pos[i];
				// Each part whose end the index has reached adds one more header to skip. With
				// parts of 3 and 2, index 3 gives incre 2 and returns 5.
				if (currentIndex >= total)
					incre++;
			}
			currentIndex += incre;
		}else{
			currentIndex=incre;
		}
		return currentIndex;
	}

	// Maps a pager position back to a question index; -1 for part header items
	public int geOriginPos(int currentIndex) {
		int total = 0;
		int incre=1;
		if (currentIndex != 0) {
			for (int i = 0; i < pos.length; i++) {
				total = total + pos[i]+1;
				// A position equal to the running count of questions plus headers is the next
				// part's header. With parts of 3 and 2, position 4 returns -1 and position 5
				// returns 3.
				if (currentIndex == total){
					return -1;
				}
				if(currentIndex>total)
					incre++;
			}
			currentIndex -= incre;
		}else{
			currentIndex=-1;
		}
		return currentIndex;
	}

	public int getQuestionCount() {
		return questions.size()-exam.getParts().size();
	}
	
	public void setSelect(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public String getSelectLabel() {
		// With parts of 3 and 2, position 5 reads "4 / 5", and header positions read as an empty
		// string.
		return geOriginPos(currentIndex) == -1 ? "" : (geOriginPos(currentIndex) + 1) + " / " + getQuestionCount();
	}

	public ExamItem getQuestion(int position) {
		return questions.get(position);
	}

	public int getItemCount() {
		return questions.size();
	}

	public CharSequence getBarTitle() {
		ExamItem question = questions.get(currentIndex);
		return question.getBarTitle();
	}
}
