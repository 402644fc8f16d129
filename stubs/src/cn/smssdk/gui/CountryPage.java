/*
 * Stand-in for SMSSDK's country chooser (cn.smssdk.gui.CountryPage), written from this app's calls only, as an
 * Activity: a ListView built in code with SMSSDK's countries ("name  +zone"), the one of extra "currentId" checked.
 * Picking a row returns RESULT_OK with extras "id" (the country id) and "rules" (extra "countryRules" when given,
 * else every country's zone -> phone rule).
 */
package cn.smssdk.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;

import cn.smssdk.SMSSDK;

public class CountryPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[][] countries = SMSSDK.countryTable();
		String currentId = getIntent().getStringExtra("currentId");
		@SuppressWarnings("unchecked")
		HashMap<String, String> given = (HashMap<String, String>) getIntent().getSerializableExtra("countryRules");
		final HashMap<String, String> rules = new HashMap<String, String>();
		if (given != null && !given.isEmpty()) {
			rules.putAll(given);
		} else {
			for (String[] c : countries)
				rules.put(c[2], c[3]);
		}
		String[] labels = new String[countries.length];
		for (int i = 0; i < countries.length; i++)
			labels[i] = countries[i][1] + "  +" + countries[i][2];
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		for (int i = 0; i < countries.length; i++) {
			if (countries[i][0].equals(currentId))
				list.setItemChecked(i, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("id", countries[position][0]);
				data.putExtra("rules", rules);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(list);
	}
}
