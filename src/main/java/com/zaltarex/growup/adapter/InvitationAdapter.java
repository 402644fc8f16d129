/*
 * Shows invitation coupons as rows that each give a code and a used or unused status. setList
 * stores the caller's list itself, and addAll appends into that same list, so setList has to be
 * called first. Each row view is inflated once and keeps a Holder in its tag, and a recycled row
 * is cleared before it is filled again.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Coupon;

import java.util.List;

public class InvitationAdapter extends BaseAdapter {
	List<Coupon> items;
	private Context context;
	RequestManager imageLoader;
	
	public InvitationAdapter(Context context,RequestManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * Only stores the reference, so later changes to the caller's list show up in the rows.
	 */
	public void setList(List<Coupon> items) {
		this.items = items;
	}
	
	public void addAll(List<Coupon> list) {
		this.items.addAll(list);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflating against the parent without attaching it keeps the parent's layout params.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_invitation_item, parent, false);
			Holder h = new Holder(convertView);
			convertView.setTag(h);
		}
		Holder hold =(Holder) convertView.getTag();
		// Clears text left over from the record this recycled row last showed.
		hold.reset();
		hold.setData(items.get(position));
		return convertView;
	}
	
	private class Holder{
		TextView code;
		TextView status;

		public Holder(View view) {
			code			= (TextView) view.findViewById(R.id.invitation_code);
			status			= (TextView) view.findViewById(R.id.invitation_status);
		}
		
		public void reset(){
			code.setText("");
			status.setText("");
		}
		
		public void setData(Coupon coupon){
			code.setText(coupon.getCode());
			// isUsed picks which status string is shown.
			if(coupon.isUsed()){
				status.setText(status.getContext().getString(R.string.invitation_status_1));
			}else{
				status.setText(status.getContext().getString(R.string.invitation_status_0));
			}
		}
	}
}
