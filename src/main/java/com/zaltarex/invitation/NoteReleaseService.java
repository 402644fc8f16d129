/*
 * Releases the Invitation from an intent's "invitation" extra on the IntentService worker thread,
 * creating one NoteAction on first use and reusing it for later intents.
 */
package com.zaltarex.invitation;

import android.app.IntentService;
import android.content.Intent;

import com.zaltarex.growup.action.NoteAction;

public class NoteReleaseService extends IntentService {

	NoteAction noteAction;

	public NoteReleaseService() {
		super(NoteReleaseService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Invitation in = intent.getParcelableExtra("invitation");
		if (noteAction == null) {
			noteAction = new NoteAction(getApplicationContext());
		}
		noteAction.release(in);
	}
}
