package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltarex.growup.R;
import com.zaltarex.invitation.SmileUtils;

/**
 * 底部的回复输入框（表情以图片显示）；弹出后滚动列表，使被回复的 anchor 露在输入框之上
 */
public class EmojiDialog extends Dialog implements View.OnClickListener {

	public interface OnClickListener {
		void onClick(String text);
	}

	public interface OnTextChangeListener {
		void onTextChanged(String text);
	}

	private View anchor;
	private ListView list;
	private EditText edit;
	private OnClickListener onClickListener;
	private OnTextChangeListener onTextChangeListener;

	public EmojiDialog(Context context, View anchor, ListView list, String hint, String draft) {
		super(context, R.style.DialogTheme1);
		this.anchor = anchor;
		this.list = list;
		setContentView(R.layout.dialog_reply);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setCanceledOnTouchOutside(true);

		edit = (EditText) findViewById(R.id.com_reply_edittext);
		if (hint != null)
			edit.setHint(SmileUtils.getSmiledText(context, hint));
		if (draft != null) {
			edit.setText(SmileUtils.getSmiledText(context, draft));
			edit.setSelection(edit.length());
		}
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (onTextChangeListener != null)
					onTextChangeListener.onTextChanged(s.toString());
			}
		});
		findViewById(R.id.com_reply_commit).setOnClickListener(this);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.onClickListener = listener;
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.onTextChangeListener = listener;
	}

	@Override
	public void show() {
		super.show();
		final View root = findViewById(R.id.com_reply_rootview);
		root.post(new Runnable() {
			@Override
			public void run() {
				if (list == null || anchor == null)
					return;
				int[] a = new int[2];
				int[] r = new int[2];
				anchor.getLocationOnScreen(a);
				root.getLocationOnScreen(r);
				int dy = a[1] + anchor.getHeight() - r[1];
				if (dy > 0)
					list.smoothScrollBy(dy, 200);
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (onClickListener != null)
			onClickListener.onClick(edit.getText().toString());
	}
}
