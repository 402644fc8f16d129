/*
 * Feeds a list view with the signed-in user in row 0, followed by one row for each related profile
 * passed to setData. Row views are inflated once and reused through a Holder stored as the view
 * tag. On each bind the Holder clears its fields, then fills them from a User or a UserRelation.
 * The sex code chooses the border color and the sex icon, and the shared Glide RequestManager
 * loads a circular head icon. Heights are printed with no fraction digits and a cm suffix.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.view.BorderImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

	public static final String SONG_TAG = "AccountAdapter";
	public static final boolean SONG_DEBUG = false;
	
	private int colorFeMale;
	private int colorMale;
	private Context context;
	private List<UserRelation> userRelations;
	private User user;
	private NumberFormat df;
	RequestManager imageLoader;

	public AccountAdapter(Context context, User user, RequestManager imageLoader) {
		this.context = context;
		this.user = user;
		// Both border colors are resolved once here; a sex code of "F" selects the female color
		// and any other value the male one.
		colorFeMale = context.getResources()
				.getColor(R.color.female_color);
		colorMale = context.getResources()
				.getColor(R.color.male_color);
		this.imageLoader = imageLoader;
		
		// Locale number format with fraction digits capped at zero, so a height of 172.6 prints as
		// 173 and shows as 173cm.
		df = DecimalFormat.getNumberInstance();
		df.setMaximumFractionDigits(0);
	}

	/**
	 * Only replaces the list reference and does not call notifyDataSetChanged, so the caller must
	 * refresh the list afterwards.
	 */
	public void setData(List<UserRelation> userRelations) {
		this.userRelations = userRelations;
	}
	
	/**
	 * Copies name, icon, sex, birthday and parent heights into every relation whose id equals the
	 * edited profile's id, then refreshes the list. It expects setData to have supplied a non-null
	 * list.
	 */
	public void updateUserRelation(AbstractUser user) {
		for (UserRelation u : userRelations) {
			if (u.getId().equals(user.getId())) {
				u.update(user.name, user.headIcon, user.sex, user.birthday, user.fatherHeight, user.motherHeight);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Ignores a null list or a null argument, and does not trigger a refresh itself.
	 */
	public void delete(UserRelation user) {
		if (userRelations == null || user == null) {
			return;
		}
		
		userRelations.remove(user);
	}

	@Override
	public int getCount() {
		// The count is 0 without a user, otherwise 1 for the user row plus one per relation; for
		// example, 3 relations give 4 rows.
		if (user != null) {
			if (userRelations != null) {
				return userRelations.size() + 1;
			}
			return 1;
		}
		return 0;
	}

	@Override
	public Parcelable getItem(int position) {
		// Position 0 maps to the user and position n to relation n-1, matching the row layout
		// counted by getCount.
		if (position == 0) {
			return user;
		} else {
			return userRelations == null ? null : userRelations
					.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view already carries its Holder tag; only a fresh inflation creates one.
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.account_manager_listitem, parent,
					false);
			Holder holder = new Holder(context, view);
			view.setTag(holder);
		}
		Holder h = (Holder) view.getTag();
		// Row 0 uses the User overload, which shows the account wrapper with the phone number;
		// relation rows hide that wrapper.
		if (position == 0) {
			h.setData(user);
		} else {
			h.setData(userRelations.get(position - 1));
		}
		return view;
	}

	private class Holder {
		Context context;
		ImageView face;
		LinearLayout account_wrapper;
		TextView account_label;
		TextView account;
		LinearLayout name_wrapper;
		TextView name_label;
		TextView name;
		ImageView sex;
		TextView age;
		TextView height;
		TextView fatherheight;
		TextView motherheight;

		public Holder(Context context, View view) {
			this.context = context;
			face = (ImageView) view
					.findViewById(R.id.am_list_item_user_face);
			account_wrapper = (LinearLayout) view
					.findViewById(R.id.am_list_item_account_wrapper);
			account_label = (TextView) view
					.findViewById(R.id.am_list_item_account_label);
			account = (TextView) view.findViewById(R.id.am_list_item_account);
			name_wrapper = (LinearLayout) view
					.findViewById(R.id.am_list_item_nickname_wrapper);
			name_label = (TextView) view
					.findViewById(R.id.am_list_item_nickname_label);
			name = (TextView) view.findViewById(R.id.am_list_item_nickname);
			sex = (ImageView) view.findViewById(R.id.am_list_item_sex);
			age = (TextView) view.findViewById(R.id.am_list_item_age);
			height = (TextView) view.findViewById(R.id.am_list_item_height);
			fatherheight = (TextView) view
					.findViewById(R.id.am_list_item_fatherheight);
			motherheight = (TextView) view
					.findViewById(R.id.am_list_item_motherheight);
		}

		/**
		 * Clears the text fields and the sex icon and shows the nickname again, so a reused row
		 * keeps nothing from its previous item.
		 */
		private void reset() {
			name_wrapper.setVisibility(View.VISIBLE);
			account.setText("");
			name.setText("");
			age.setText("");
			sex.setImageDrawable(null);
			height.setText("");
			fatherheight.setText("");
			motherheight.setText("");
		}
		
		public void setData(User user) {
			reset();
			account_wrapper.setVisibility(View.VISIBLE);
			// sex must be non-null here, and the cast below expects the layout's face view to be a
			// BorderImageView.
			if (user.sex.equals("F")) {
				((BorderImageView) face).setBorderColor(colorFeMale);
				sex.setImageResource(R.drawable.sex_female);
			} else {
				((BorderImageView) face).setBorderColor(colorMale);
				sex.setImageResource(R.drawable.sex_male);
			}
			showHeadIcon(user);
			account.setText(user.phone);
			name.setText(user.name);
			// The unit strings for age, month and day are passed to the profile's own ageString
			// formatter.
			age.setText(user.ageString(context
					.getString(R.string.unit_age), context
					.getString(R.string.unit_month1), context
					.getString(R.string.unit_day)));
			height.setText(df.format(user.height) + "cm");
			fatherheight.setText(df.format(user.fatherHeight)+ "cm");
			motherheight.setText(df.format(user.motherHeight)+ "cm");
		}

		/**
		 * Same binding as the User overload, except that the account row stays hidden because
		 * relations carry no phone number.
		 */
		public void setData(UserRelation user) {
			reset();
			account_wrapper.setVisibility(View.GONE);
			if (user.sex.equals("F")) {
				((BorderImageView) face).setBorderColor(colorFeMale);
				sex.setImageResource(R.drawable.sex_female);
			} else {
				((BorderImageView) face).setBorderColor(colorMale);
				sex.setImageResource(R.drawable.sex_male);
			}
			showHeadIcon(user);
			name.setText(user.name);
			age.setText(user.ageString(context
					.getString(R.string.unit_age), context
					.getString(R.string.unit_month1), context
					.getString(R.string.unit_day)));
			height.setText(df.format(user.height) + "cm");
			fatherheight.setText(df.format(user.fatherHeight)+ "cm");
			motherheight.setText(df.format(user.motherHeight)+ "cm");
		}

		private void showHeadIcon(final User user) {
			// Builds the image address from the head icon name and crops the image to a circle
			// before setting it into face.
			imageLoader
					.load("http://files.example/growth/FileCenter!showImage2.zk?type=nml&name=" + user.headIcon)
					.transform(new BitmapTransformation[]{new CircleTransformation(context)})
					.into(face);
		}
		
		private void showHeadIcon(final UserRelation user) {
			imageLoader
					.load("http://files.example/growth/FileCenter!showImage2.zk?type=nml&name=" + user.headIcon)
					.transform(new BitmapTransformation[]{new CircleTransformation(context)})
					.into(face);
		}
	}

}
