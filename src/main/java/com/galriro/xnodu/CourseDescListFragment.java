package com.galriro.xnodu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The "简介" page of a course collection (CourseDetailActivity): its description.
 */
public class CourseDescListFragment extends Fragment {

	private String desc;

	public CourseDescListFragment() {
	}

	/** The description is kept in the arguments, so the system can rebuild the fragment. */
	public CourseDescListFragment(String desc) {
		Bundle args = new Bundle();
		args.putString("desc", desc);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		desc = getArguments().getString("desc");
		View view = inflater.inflate(R.layout.course_desc_fragment, container, false);
		TextView descText = (TextView) view.findViewById(R.id.desc);
		if (desc != null) {
			descText.setText(desc);
		}
		return view;
	}
}
