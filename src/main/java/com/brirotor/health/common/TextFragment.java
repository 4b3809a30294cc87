/*
 * A support-library fragment showing one string, set through setTextToShow before its view is
 * built, in a TextView inflated from fragment_text_fragment.
 */
package com.brirotor.health.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotor.health.R;

public class TextFragment extends Fragment {

	private String textToShow = "Please define your text";
	
	public TextFragment() {
		
	}
	
	/**
	 * Later calls do not update a view that already exists, since onCreateView copies the text
	 * into the view only once.
	 */
	public void setTextToShow(String textToShow) {
		this.textToShow = textToShow;
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_text_fragment,
				container, false);
		
		TextView textView = (TextView) rootView.findViewById(R.id.textFragmentText);
		textView.setText(textToShow);
		
		return rootView;
	}
}
