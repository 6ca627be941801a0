/*
 * Edits the reader settings. Each control is loaded from a ReadSettingEntity and given a shared
 * listener, which writes the change back through it. Check boxes are told apart by id, and
 * spinners by id plus a values array kept in their tag.
 */
package com.tortaro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.tortaro.entities.ReadSettingEntity;

import java.util.Arrays;

/**
 * The reader settings that Read reads on its return and nothing else sets: full screen, volume
 * keys, button light, battery as text, screen-off time, auto-download count, auto-scroll time.
 * Each change is saved at once through ReadSettingEntity.
 */
public class SettingActivity extends Activity {
	private ReadSettingEntity setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Follows the reader's full-screen state, so opening settings does not bring the status
		// bar back.
		if (getIntent().getBooleanExtra("isFull", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_setting);
		setting = new ReadSettingEntity(this);
		check(R.id.setting_fullscreen, setting.getShowfullscreen());
		check(R.id.setting_volumekey, setting.getVolumekey());
		check(R.id.setting_disablelight, setting.getDisableLight());
		// Battery display is stored as an int; any value above 0 checks the box, and the box
		// writes back 1 or 0.
		check(R.id.setting_battery, setting.getBatteryDisplay() > 0);
		spinner(R.id.setting_screenoff, R.array.setting_screenoff_values, setting.getScreenOffTime());
		spinner(R.id.setting_download, R.array.setting_download_values, setting.getAutoDownLoadCount());
		spinner(R.id.setting_autoplay, R.array.setting_autoplay_values, setting.getAutoPlayTime());
	}

	private void check(int id, boolean on) {
		CheckBox box = (CheckBox) findViewById(id);
		// The listener is attached after setChecked, so loading the stored value does not write it
		// back.
		box.setChecked(on);
		box.setOnCheckedChangeListener(checked);
	}

	// The spinner keeps its values (strings of ints) as its tag; a value not listed shows the first.
	private void spinner(int id, int valuesId, int current) {
		Spinner spinner = (Spinner) findViewById(id);
		String[] values = getResources().getStringArray(valuesId);
		spinner.setTag(values);
		// indexOf gives -1 for a value not in the array, and max turns that into 0; e.g. values
		// {"0","5"} with a stored 3 shows "0".
		spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(String.valueOf(current))));
		spinner.setOnItemSelectedListener(selected);
	}

	private final CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean on) {
			switch (button.getId()) {
			case R.id.setting_fullscreen:
				setting.setShowfullscreen(on);
				break;
			case R.id.setting_volumekey:
				setting.setVolumekey(on);
				break;
			case R.id.setting_disablelight:
				setting.setDisableLight(on);
				break;
			// Only four boxes get this listener, so anything not matched above is the battery box.
			default:
				setting.setBatteryDisplay(on ? 1 : 0);
			}
		}
	};

	private final AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the string array stored as tag, so that array must list values in
			// the same order as the spinner's entries.
			int value = Integer.parseInt(((String[]) parent.getTag())[position]);
			switch (parent.getId()) {
			case R.id.setting_screenoff:
				setting.setScreenOffTime(value);
				break;
			case R.id.setting_download:
				setting.setAutoDownLoadCount(value);
				break;
			// Only three spinners get this listener, so anything not matched above is the
			// auto-scroll spinner.
			default:
				setting.setAutoPlayTime(value);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
