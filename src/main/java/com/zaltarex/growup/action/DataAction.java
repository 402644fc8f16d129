/*
 * Queues health-data requests. upload sends a list of HealthRecord, and load fetches one page of
 * HealthData of a given dataType for a related user. Nothing is cached or paged here: the caller
 * tracks page and pageSize and receives results directly through its own listener.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.zaltarex.growup.bean.HealthData;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.UserDataLoadRequest;
import com.zaltarex.growup.request.UserDataUploadRequest;

import java.util.ArrayList;
import java.util.List;

public class DataAction {

    Context context;
    public DataAction(Context context) {
        this.context = context;
    }
    
    public void upload(List<HealthRecord> datas,Request.ResultListener<String> listener){
	UserDataUploadRequest upload = new UserDataUploadRequest(context, datas);
	upload.setResultListener(listener);
	RequestManager.add(upload);
    }
    
    public void load(String dataType, String relationUserId,int page,int pageSize,Request.ResultListener<ArrayList<HealthData>> listener){
	UserDataLoadRequest load = new UserDataLoadRequest(context,dataType, relationUserId, page, pageSize);
	load.setResultListener(listener);
	RequestManager.add(load);
    }
}
