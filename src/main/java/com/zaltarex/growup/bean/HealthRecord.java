/*
 * Keeps one body-measurement row per person per day in the local xUtils database and copies its
 * values onto the matching User or UserRelation row. A main user's records have a null or empty
 * userRelationId, while a relation's records carry its id; each query here branches on that.
 * saveOrUpadte builds a record from a profile and writes it on a background AsyncTask, lastRecord
 * reads the newest one synchronously, and upload gathers a person's live records in the background
 * for DataAction.
 */
package com.zaltarex.growup.bean;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.zaltarex.growup.action.DataAction;
import com.zaltarex.growup.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HealthRecord implements Parcelable{
	
	/**
	 * lastRecord treats the highest id as the latest record.
	 */
	@Id
	public int id;
	
	/**
	 * Day of the record as an eight-digit yyyyMMdd integer; the background save merges rows on
	 * this together with the owner ids.
	 */
	public int uploadTime;
	
	public String userId;

	public String userRelationId;
	
	public float height;// centimeter
	
	public float weight;// kg

	public float fat;

	public float bone;

	public float water;

	public float muscle;
	
	public String gmtCreate;
	
	public String gmtModify;
	
	public String isDeleted;

	public static HealthRecord lastRecord(AbstractUser user){
		// Orders by id descending, so the first row has the highest id. Any profile that is not a
		// User is matched as a relation by getId(). Returns null when nothing matches or the query
		// throws.
		Selector selector=null;
		if(user instanceof User){
			selector=Selector.from(HealthRecord.class).where("userId","=",user.getUserId()).and(WhereBuilder.b("userRelationId", "=",null).or("userRelationId", "=", "")).orderBy("id",true);
		}else{
			selector=Selector.from(HealthRecord.class).where("userId","=",user.getUserId()).and("userRelationId", "=", user.getId()).orderBy("id",true);
		}
		try {
			List<HealthRecord> result=DatabaseHelper.getDbUtils().findAll(selector);
			if(result!=null&&result.size()>0){
				return result.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void saveOrUpadte(AbstractUser user){
		HealthRecord hr=new HealthRecord();
		hr.userId=user.getUserId();
		// Only a UserRelation gets a userRelationId; any other profile is stored as the main
		// user's record.
		if(user instanceof UserRelation){
			hr.userRelationId=user.getId();
		}
		hr.height=user.height;
		hr.weight=user.weight;
		// Body composition is set to zero here, and zero values are not merged into an existing
		// row for the same day.
		hr.calculate(user);
		// Returns before the write happens, because the save runs on a background thread.
		hr.saveOrUpadte();
	}
	
	// 体成分暂不计算，统一置零
	private void calculate(AbstractUser user){
		this.fat=0;
		this.bone=0;
		this.water=0;
		this.muscle=0;
	}
	
	private void saveOrUpadte(){
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				try {
					// The day key defaults to today's local date in yyyyMMdd form.
					if(uploadTime==0){
						SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
						uploadTime=Integer.valueOf(df.format(new Date()));
					}
					// Turns on the database library's debug logging.
					DatabaseHelper.getDbUtils().configDebug(true);
					Selector selector=null;
					if(TextUtils.isEmpty(userRelationId)){
						selector=Selector.from(HealthRecord.class).where("uploadTime","=",uploadTime).and("userId","=",userId).and(WhereBuilder.b("userRelationId", "=", null).or("userRelationId", "=", ""));;
					}else{
						selector=Selector.from(HealthRecord.class).where("uploadTime","=",uploadTime).and("userId","=",userId).and("userRelationId","=",userRelationId);
					}
					// Only one row per person per day is kept: a matching row is merged instead of
					// a second one being inserted.
					HealthRecord record=DatabaseHelper.getDbUtils().findFirst(selector);
					if(record==null){
						SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// A new row is this object itself, saved with creation and modification
						// times set to now and isDeleted set to "n".
						gmtCreate=df.format(new Date());
						gmtModify=gmtCreate;
						isDeleted="n";
						DatabaseHelper.getDbUtils().save(HealthRecord.this);
					}else{
						// Only non-zero values replace stored ones, so a zero keeps what the day's
						// row already held.
						if(height!=0){
							record.height=height;	
						}
						if(weight!=0){
							record.weight=weight;	
						}
						if(fat!=0){
							record.fat=fat;	
						}
						if(bone!=0){
							record.bone=bone;	
						}
						if(water!=0){
							record.water=water;	
						}
						if(muscle!=0){
							record.muscle=muscle;	
						}
						SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						if(record.gmtCreate==null){
							record.gmtCreate=df.format(new Date());
						}
						record.gmtModify=df.format(new Date());
						record.isDeleted="n";
						// Writes only the listed columns; id, uploadTime and owner ids stay as
						// stored.
						DatabaseHelper.getDbUtils().update(record,"height","weight","fat","bone","water","muscle","gmtCreate","gmtModify","isDeleted");
					}
					// Copies this record's own values, including zeros, onto the profile row
					// instead of the merged row's values. A main user is matched by userId, and a
					// relation by userId and id.
					if(TextUtils.isEmpty(userRelationId)){
						User user=new User();
						user.userId=userId;
						user.height=height;
						user.weight=weight;
						user.fat=fat;
						user.bone=bone;
						user.water=water;
						user.muscle=muscle;
						DatabaseHelper.getDbUtils().update(user,WhereBuilder.b("userId","=",userId), "height","weight","fat","bone","water","muscle");
					}else{
						UserRelation userRelation=new UserRelation();
						userRelation.userId=userId;
						userRelation.id=userRelationId;
						userRelation.height=height;
						userRelation.weight=weight;
						userRelation.fat=fat;
						userRelation.bone=bone;
						userRelation.water=water;
						userRelation.muscle=muscle;
						DatabaseHelper.getDbUtils().update(userRelation,WhereBuilder.b("userId","=",userId).and("id","=",userRelationId), "height","weight","fat","bone","water","muscle");
					}
				} catch (Exception e) {
					// Failures are printed and swallowed, and the caller gets no signal.
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	public static void upload(final Context context,final AbstractUser user){
		new AsyncTask<AbstractUser, Void, Void>(){
			protected Void doInBackground(AbstractUser... params) {
				if(params!=null){
					try {
						AbstractUser user=params[0];
						Selector selector=null;
						// Collects only rows whose isDeleted is "n", ordered by uploadTime, and
						// uses the same split between main user and relation as lastRecord.
						if(user instanceof UserRelation){
							selector = Selector.from(HealthRecord.class).where("userId", "=", user.getUserId()).and("userRelationId", "=", user.getId()).and("isDeleted", "=", "n").orderBy("uploadTime");
						}else{
							selector = Selector.from(HealthRecord.class).where("userId", "=", user.getUserId()).and(WhereBuilder.b("userRelationId", "=",null).or("userRelationId", "=", "")).and("isDeleted", "=", "n").orderBy("uploadTime");
						}
						List<HealthRecord> hrs=DatabaseHelper.getDbUtils().findAll(selector);
						DataAction action=new DataAction(context);
						action.upload(hrs,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute(user);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read these fields in this exact order.
		dest.writeInt(id);
		dest.writeInt(uploadTime);
		dest.writeString(userId);
		dest.writeString(userRelationId);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeFloat(fat);
		dest.writeFloat(bone);
		dest.writeFloat(water);
		dest.writeFloat(muscle);
		dest.writeString(gmtCreate);
		dest.writeString(gmtModify);
		dest.writeString(isDeleted);
	}
	
	/**
	 * Rebuilds a record by reading each field in the order writeToParcel wrote it.
	 */
	public static final Parcelable.Creator<HealthRecord> CREATOR = new Parcelable.Creator<HealthRecord>() {

		@Override
		public HealthRecord createFromParcel(Parcel source) {
			HealthRecord record = new HealthRecord();
			record.id=source.readInt();
			record.uploadTime=source.readInt();
			record.userId=source.readString();
			record.userRelationId=source.readString();
			record.height=source.readFloat();
			record.weight=source.readFloat();
			record.fat=source.readFloat();
			record.bone=source.readFloat();
			record.water=source.readFloat();
			record.muscle=source.readFloat();
			record.gmtCreate=source.readString();
			record.gmtModify=source.readString();
			record.isDeleted=source.readString();
			return record;
		}

		@Override
		public HealthRecord[] newArray(int size) {
			return new HealthRecord[size];
		}
	};
	
}
