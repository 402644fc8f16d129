/*
 * Lets the user post feedback messages and shows them in a list. Each onStart reloads the list
 * through FeedBackAction.load. Pressing the right top-bar button hides the keyboard, builds a
 * Suggestion marked as sending, clears the input and passes it to FeedBackAction.release; the list
 * that release returns goes to the adapter, and its callback later updates the flags and
 * refreshes. The field last holds the text of the latest send, so the same message is not posted
 * twice.
 */
package com.zaltarex.growup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.growup.action.FeedBackAction;
import com.zaltarex.growup.adapter.FeedBackListAdapter;
import com.zaltarex.growup.bean.Suggestion;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;

import java.util.ArrayList;

public class FeedBack extends BaseActivity implements View.OnClickListener {

	FeedBackAction action;
	ImageButton topBarLeft;
	Button topBarRight;
	TextView topBarTitle;
	ListView wordList;
	EditText yourword;

	FeedBackListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		init();
		// init only looks up views; wordList comes from it, so setAdapter has to follow it.
		this.action = new FeedBackAction(this);
		this.adapter = new FeedBackListAdapter(this);
		this.wordList.setAdapter(adapter);
	}

	private void init() {
		this.topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		this.topBarRight = (Button) findViewById(R.id.top_bar_right);
		this.topBarRight.setText(R.string.post);
		this.topBarRight.setOnClickListener(this);
		this.topBarLeft.setOnClickListener(this);
		this.topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		this.topBarTitle.setText(R.string.more_feedback);
		this.yourword = (EditText) findViewById(R.id.fb_yours);
		this.wordList = (ListView) findViewById(R.id.fb_userword_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen fetches the list again.
		this.initData();
	}
	/**
	 * Starts empty; blank input is rejected first, so this value never blocks a real message.
	 */
	String last = "";

	private void initData() {
		this.action.load(new Request.ResultListener<ArrayList<Suggestion>>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, ArrayList<Suggestion> result, Object extra) {
				adapter.setList(result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			this.finish();
			break;
		case R.id.top_bar_right:
			hintKb();
			String yourw = yourword.getText().toString();
			// Blank text, or text identical to the last message while it is sending or sent, is
			// ignored; a failed send clears last, so the same text can be sent again.
			if (yourw != null && !yourw.trim().equals("") && !last.equals(yourw)) {
				last = yourw;
				Suggestion s = new Suggestion();
				s.content = yourw;
				s.typeContent = "N";
				s.isFailed = false;
				s.isSending = true;
				// Creation time as epoch milliseconds, written as decimal text.
				s.gmtCreate = String.valueOf(System.currentTimeMillis());
				// The input is cleared before the request goes out, so from here on the text lives
				// only in s and last.
				reset();
				ArrayList<Suggestion> ss = this.action.release(s, new Request.ResultListener<Suggestion>() {

					@Override
					public void onResult(ProgressDialog dialog, int errorCode, Suggestion result, Object extra) {

						scrollToTop();
						// On a non-zero errorCode the request has marked the entry failed.
						if (errorCode == 0) {
							result.isFailed = false;
							result.isSending = false;
						} else {
							last = "";
						}
						adapter.notifyDataSetChanged();
					}
				});
				// The adapter takes the list that release returns; the callback does not set a new
				// list and only refreshes this one.
				adapter.setList(ss);
			}
			break;
		}
	}

	public void reset() {
		yourword.setText("");
	}

	public void scrollToTop() {
		this.wordList.smoothScrollToPosition(0);
	}

	/**
	 * Hides the keyboard for the focused view's window before the text is read and sent.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
