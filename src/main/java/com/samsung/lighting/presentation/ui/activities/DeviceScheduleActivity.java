/*
 * Lets the user create or edit one timed schedule for a single lighting device. onCreate builds
 * the presenter and schedule store and calls initViews. initViews reads the intent, reloads any
 * stored schedule and snapshots it, resolves the device and fills the views; only then are
 * listeners bound. Listeners record the repeat mode, a weekday bitmask, the start and end times
 * and an operation picked on another screen into shared fields. The floating button copies those
 * fields into the schedule, validates it, compares it with the snapshot and hands it to the
 * presenter. The presenter answers through the ScheduleContract callbacks, which show toasts and
 * close the screen on success.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.presentation.association.SchedulePresenter;
import com.samsung.lighting.presentation.contract.CalendarCallback;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.ScheduleContract;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.util.DateTimePicker;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.TimeFormatter;

import java.util.Calendar;

/**
 * The fields below are shared state: click and radio listeners write them, and fillSchedule,
 * validateSchedule and hasChanges read them.
 */
public class DeviceScheduleActivity extends BaseActivity implements View.OnClickListener,
		CalendarCallback, ScheduleContract.Callback {

	private final String tag = getClass().getSimpleName();
	/**
	 * 11 × 86,400 = 950,400 seconds; validateSchedule compares it against the start-to-end span in
	 * whole seconds.
	 */
	private final long maxDuration = 950400L; //11 days in seconds
	/**
	 * The request code for the operation picker; onActivityResult only acts on this code with
	 * RESULT_OK.
	 */
	public final int REQUEST_SELECT_OPERATION = 1001;
	final int MODE_ONCE = 0;
	final int MODE_HOURLY = 1;
	private Context appContext;
	boolean skippedLogIn;
	WiSeMeshDevice meshDevice;
	PreferenceStore preferences;
	/**
	 * True while creating a new schedule. It gates id allocation, the 16-schedule limit and the
	 * required-operation check, and it turns false after the first successful save.
	 */
	private boolean isFresh;
	Calendar startTime = null;
	Calendar endTime = null;
	/**
	 * A weekday bitmask built from the day buttons' tags, Sunday 64 down to Saturday 1. 127 means
	 * all seven days, and 0 means no weekday repeat.
	 */
	int repeatDays = 0;
	/**
	 * -1 means no operation chosen yet; updateOperationLabel keeps the label pulsing while it
	 * stays -1.
	 */
	int operationId = -1;
	boolean daysVisible = false;
	private Button monButton, tueButton, wedButton, thuButton, friButton, satButton, sunButton;
	TextView startTimeView, endTimeView, operationView;
	Switch enableSwitch;
	FloatingActionButton floatingButton;
	RadioGroup repeatGroup;
	RadioButton onceRadio, hourlyRadio, dailyRadio, weeklyRadio;
	LinearLayout daysLayout;
	SchedulePresenter presenter;
	WiSeDevice device;
	/**
	 * schedule is the working copy, edited in place; originalSchedule is the field snapshot used
	 * by hasChanges.
	 */
	WiSeSchedule schedule, originalSchedule;
	WiSeScheduleDao scheduleStore;

	private void initViews() {
		Intent intent = getIntent();
		String uuid = intent.getStringExtra("deviceUUID");
		isFresh = intent.getBooleanExtra("isFresh", false);
		schedule = intent.getParcelableExtra("schedule");

		if (schedule != null) {
			// The parceled schedule only supplies the zone id; the edit starts from the version
			// read back from the store for this device.
			schedule = scheduleStore.getScheduleByName(schedule.getZoneId(), uuid);
		}

		// The snapshot must be taken before any listener edits schedule, or hasChanges would
		// compare the schedule with itself.
		copyScheduleForEdit();
		device = new DeviceRepositoryImpl(this).findFirstByUuid(uuid);

		// Closes the screen when the device or its mesh form cannot be resolved; the return skips
		// all view setup, and onCreate then skips the listeners.
		if (device == null || device.toMeshDevice(this) == null) {
			finish();
			return;
		}
		meshDevice = device.toMeshDevice(this);

		preferences = new PreferenceStore(this);
		skippedLogIn = preferences.getBoolean("is_skipped_log_in");

		startTimeView = findViewById(R.id.tv_scheduledTime);
		endTimeView = findViewById(R.id.tv_scheduledEndTime);
		TextView startTitle = findViewById(R.id.tv_scheduledStartTimeTitle);
		TextView endTitle = findViewById(R.id.tv_scheduledEndTimeTitle);

		startTitle.setOnClickListener(this);
		endTitle.setOnClickListener(this);

		operationView = findViewById(R.id.tv_setOperation);
		enableSwitch = findViewById(R.id.btn_switch);
		floatingButton = findViewById(R.id.fab);

		repeatGroup = findViewById(R.id.rg_selected);
		onceRadio = findViewById(R.id.rb_once);
		hourlyRadio = findViewById(R.id.rb_hourly);
		dailyRadio = findViewById(R.id.rb_daily);
		weeklyRadio = findViewById(R.id.rb_weekly);
		daysLayout = findViewById(R.id.ll_days);

		monButton = findViewById(R.id.btn_mon);
		tueButton = findViewById(R.id.btn_tue);
		wedButton = findViewById(R.id.btn_wed);
		thuButton = findViewById(R.id.btn_thu);
		friButton = findViewById(R.id.btn_fri);
		satButton = findViewById(R.id.btn_sat);
		sunButton = findViewById(R.id.btn_sun);

		// Each tag is the weekday's bit value; toggleDay adds or subtracts it, and
		// selectDayButtons tests the same masks.
		sunButton.setTag(64);
		monButton.setTag(32);
		tueButton.setTag(16);
		wedButton.setTag(8);
		thuButton.setTag(4);
		friButton.setTag(2);
		satButton.setTag(1);

		// The pulse runs until an operation is chosen; initTimes calls updateOperationLabel, which
		// stops it when an edited schedule already has one.
		startPulseAnimation();
		initTimes();
	}

	/**
	 * Copies exactly the eleven fields that hasChanges compares, so fields such as name, ids or
	 * timestamp never count as changes.
	 */
	private void copyScheduleForEdit() {
		if (schedule == null) {
			return; // fresh schedule
		}
		originalSchedule = new WiSeSchedule();
		originalSchedule.setState(schedule.getState());
		originalSchedule.setOperationCode(schedule.getOperationCode());
		originalSchedule.setRepeatCount(schedule.getRepeatCount());
		originalSchedule.setOnMinute(schedule.getOnMinute());
		originalSchedule.setOffHour(schedule.getOffHour());
		originalSchedule.setOnHour(schedule.getOnHour());
		originalSchedule.setOffMinute(schedule.getOffMinute());
		originalSchedule.setFadeDuration(schedule.getFadeDuration());
		originalSchedule.setStartDate(schedule.getStartDate());
		originalSchedule.setEndDate(schedule.getEndDate());
		originalSchedule.setEnableStatus(schedule.getEnableStatus());
	}

	private void bindListeners() {
		monButton.setOnClickListener(this);
		tueButton.setOnClickListener(this);
		wedButton.setOnClickListener(this);
		thuButton.setOnClickListener(this);
		friButton.setOnClickListener(this);
		satButton.setOnClickListener(this);
		sunButton.setOnClickListener(this);
		operationView.setOnClickListener(this);
		floatingButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);

		// This listener only writes the status on an existing schedule; for a new one,
		// fillSchedule reads the switch state directly.
		enableSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!isFresh && schedule != null) {
					int newState = enableSwitch.isChecked() ? 1 : 0;
					schedule.setEnableStatus(newState);
				}
			}
		});
		// One listener is shared by the four radios, and the group calls it both for the button
		// turning on and the one turning off.
		CompoundButton.OnCheckedChangeListener multiModeListener =
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						if (button.getId() == R.id.rb_weekly) {
							if (isChecked) { // show days for weekly repeat
								// Checking weekly with no days set selects all days: 0 becomes 127
								// (64+32+16+8+4+2+1), so the day row opens fully selected.
								repeatDays = repeatDays == 0 ? 127 : repeatDays;
								daysLayout.setVisibility(View.VISIBLE);
								selectDayButtons();
								return;
							}
						} else if (!isChecked) {
							return;
						}
						// Reached when weekly is unchecked or another mode is checked: the days
						// are cleared and the day row is hidden.
						repeatDays = 0;
						daysLayout.setVisibility(View.GONE);
					}
				};
		// These are attached after syncRepeatMode ran inside initViews, so restoring the stored
		// mode does not reset repeatDays.
		weeklyRadio.setOnCheckedChangeListener(multiModeListener);
		onceRadio.setOnCheckedChangeListener(multiModeListener);
		dailyRadio.setOnCheckedChangeListener(multiModeListener);
		hourlyRadio.setOnCheckedChangeListener(multiModeListener);
	}

	private void initTimes() {
		if (schedule == null) {
			Calendar now = Calendar.getInstance();
			// Calendar is lenient, so adding a minute rolls over: 10:59 becomes 11:00, and for the
			// end time 10:59 becomes 11:01.
			now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) + 1);
			startTime = now;
			now = Calendar.getInstance();
			now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) + 2);
			endTime = now;

		} else {
			startTime = Calendar.getInstance();
			startTime.setTimeInMillis(schedule.getStartDate());
			endTime = Calendar.getInstance();
			endTime.setTimeInMillis(schedule.getEndDate());
			// operationId must be set before updateOperationLabel below, so an edited schedule
			// shows the edit label without the pulse.
			operationId = schedule.getOperationCode();
		}
		updateOperationLabel();
		startTimeView.setText(TimeFormatter.format(startTime.getTimeInMillis()));
		endTimeView.setText(TimeFormatter.format(endTime.getTimeInMillis()));
		syncRepeatMode();
		syncSwitch();
	}

	/**
	 * An enableStatus of 1 means enabled; with no schedule the switch starts on.
	 */
	private void syncSwitch() {
		enableSwitch.setChecked(
				schedule != null ? schedule.getEnableStatus() == 1 : true);
	}

	private void syncRepeatMode() {
		if (schedule != null) {
			int state = schedule.getState();
			repeatDays = schedule.getRepeatCount();
			// States above 3 are shown as once. The group's children must be in the order once,
			// hourly, daily, weekly to match the codes fillSchedule writes.
			state = state > 3 ? 0 : state;
			((RadioButton) repeatGroup.getChildAt(state)).setChecked(true);
			// The day row is shown only for weekly (3), and its buttons are then marked from the
			// stored bitmask.
			daysLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
			if (state == 3) {
				selectDayButtons();
			}
		}
	}

	private void setupToolbar() {
		setupToolbarTitle(getString(R.string.schedule));
		setToolbarTitleText(getString(R.string.schedule));
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * @return a message describing what is wrong with the schedule, or null when the
	 * schedule can be saved.
	 */

	private String validateSchedule() {
		Calendar current = Calendar.getInstance();
		String errorMessage = null;

		// The checks run in order and the first one that fails supplies the message; null means
		// the schedule may be saved.
		if (isFresh && operationId < 0) {
			errorMessage = appContext.getString(R.string.select_operation);
		} else if (startTime == null || TextUtils.isEmpty(startTimeView.getText().toString().trim())) {
			errorMessage = appContext.getString(R.string.err_setStartTime);
		} else if (startTime.getTimeInMillis() < current.getTimeInMillis() && repeatDays == 0) {
			errorMessage = appContext.getString(R.string.err_startTimeShouldBeGreater);
		} else if (endTime == null || TextUtils.isEmpty(endTimeView.getText().toString().trim())) {
			errorMessage = appContext.getString(R.string.err_setExpiryTime);
		} else if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
			errorMessage = appContext.getString(R.string.err_expTimeShouldBeGreaterStartTime);
		} else if ((endTime.getTimeInMillis() / 1000) - (startTime.getTimeInMillis() / 1000) > maxDuration) {
			errorMessage = appContext.getString(R.string.err_expTimeShouldBeLessThan11Days);
		} else if (presenter.hasScheduleAt((startTime.getTimeInMillis()))) {
			// A schedule found at the same start time blocks saving only when nothing changed; a
			// new schedule has no snapshot, so it always passes here.
			errorMessage = hasChanges() ? null : "Schedule already exist";
		}
		return errorMessage;
	}

	/**
	 * Only selects buttons whose bit is set; it never clears buttons whose bit is off.
	 */
	private void selectDayButtons() {
		if ((repeatDays & 64) == 64) {
			sunButton.setSelected(true);
		}
		if ((repeatDays & 32) == 32) {
			monButton.setSelected(true);
		}
		if ((repeatDays & 16) == 16) {
			tueButton.setSelected(true);
		}
		if ((repeatDays & 8) == 8) {
			wedButton.setSelected(true);
		}
		if ((repeatDays & 4) == 4) {
			thuButton.setSelected(true);
		}
		if ((repeatDays & 2) == 2) {
			friButton.setSelected(true);
		}
		if ((repeatDays & 1) == 1) {
			satButton.setSelected(true);
		}
	}

	private void startPulseAnimation() {
		ScaleAnimation anim;
		// Scales from 80% to 110% around the view's centre, 500 ms each way, reversing
		// indefinitely; setFillAfter keeps the last frame.
		anim = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(500);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		operationView.startAnimation(anim);
	}

	private void toggleDay(View view) {
		// The tag was set in initViews as an Integer and is unboxed here.
		int value = (int) view.getTag();
		view.setSelected(!view.isSelected());
		// Example: from 127, tapping a selected Monday (32) gives 95, and tapping it again gives
		// 127 once more.
		repeatDays = view.isSelected() ? repeatDays + value : repeatDays - value;
		if (repeatDays == 0) {
			// Removing the last day checks the once radio, whose listener then hides the day row.
			onceRadio.setChecked(true);
		}
	}

	public void saveSchedule() {
		// An unchanged edit stops here with a toast, before any device call is made.
		if (!hasChanges()) {
			ToastUtils.showToast(this, getString(R.string.nothing_edited));
			return;
		}

		device.setIntensity(schedule.getOffHour());
		device.setBrightness(schedule.getOnHour());
		device.setColor(schedule.getOnMinute());
		device.setFanMode(schedule.getOffMinute());
		device.setFanSpeed(schedule.getFadeDuration());
		// The mesh form is rebuilt after the setters above, so it is taken from the device with
		// the copied schedule values.
		meshDevice = device.toMeshDevice(appContext);
		presenter.applyScheduleToDevice(device, meshDevice, schedule, device.getOrganizationId());

	}

	/**
	 * Check if any relevant changes were made to the schedule
	 *
	 * @return true if the schedule is new or differs from the one loaded for editing
	 */

	private boolean hasChanges() {
		// No snapshot means the schedule is new, and a new schedule always counts as changed.
		if (originalSchedule == null) {
			return true; //fresh schedule
		}

		if (schedule == null) {
			return false;
		}

		if (schedule.getState() == originalSchedule.getState() &&
				schedule.getOperationCode() == originalSchedule.getOperationCode() &&
				schedule.getRepeatCount() == originalSchedule.getRepeatCount() &&
				schedule.getOnMinute() == originalSchedule.getOnMinute() &&
				schedule.getOffHour() == originalSchedule.getOffHour() &&
				schedule.getOnHour() == originalSchedule.getOnHour() &&
				schedule.getOffMinute() == originalSchedule.getOffMinute() &&
				schedule.getFadeDuration() == originalSchedule.getFadeDuration() &&
				schedule.getStartDate() == originalSchedule.getStartDate() &&
				schedule.getEndDate() == originalSchedule.getEndDate() &&
				schedule.getEnableStatus() == originalSchedule.getEnableStatus()) {
			return false;
		}
		return true;
	}

	@Override
	public void onFinished() {
		ToastUtils.hideProgress(this);
	}

	@Override
	public void showDeviceSchedule(WiSeDevice device, WiSeSchedule schedule, int type) {

		// This message is used for any type other than 0 (enable) or 1 (disable).
		String message = getString(R.string.msg_operationSuccess);
		switch (type) {
			case 0:
				message = getString(R.string.msg_scheduleEnabled);
				break;

			case 1:
				message = getString(R.string.msg_scheduleDisabled);
				break;
		}

		ToastUtils.showToast(this, message);
		onFinished();

	}

	@Override
	public void showDeviceScheduleError(WiSeDevice device, WiSeSchedule schedule,
			int type, String message) {

	}

	@Override
	public void showDeviceScheduleDetail(WiSeDevice device, WiSeSchedule schedule, final int type,
			int errorCode, final String message) {

		// Error code 1000 is ignored here, and showDeviceScheduleTimeDetail also skips its toast
		// for it.
		if (errorCode == 1000) {
			return;
		}

		// Posted to the UI thread because it changes the switch and shows a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String exception = message;

				switch (type) {
					case 0:
						exception = getString(R.string.msg_scheduleEnableFailed);
						// Reverts the switch to match the failure: a failed enable unchecks it,
						// and a failed disable checks it.
						enableSwitch.setChecked(false);
						break;

					case 1:
						exception = getString(R.string.msg_scheduleDisableFailed);
						enableSwitch.setChecked(true);
						break;
				}

				ToastUtils.showToast(DeviceScheduleActivity.this, exception);
				onFinished();
			}
		});

	}

	@Override
	public void showDeviceScheduleTime(WiSeDevice device, WiSeSchedule schedule, long time) {
		String message = getString(R.string.schedule_created_success);

		if (!isFresh) {
			message = getString(R.string.schedule_updated);
		} else {
			// On the first save of a new schedule, the returned schedule replaces the working copy
			// and isFresh clears before the screen closes.
			this.isFresh = false;
			this.schedule = schedule;
		}
		ToastUtils.showToast(this, message);
		onFinished();
		finish();
	}

	@Override
	public void showDeviceScheduleTimeDetail(WiSeDevice device, WiSeSchedule schedule,
			long time, int errorCode, String errorMessage) {
		onFinished();

		if (errorCode != 1000) {
			ToastUtils.showToast(this, getString(R.string.err_scheduleFailed));
		}
	}

	@Override
	public void onFailure(Object originator, UseCaseError errorCode) {

	}

	@Override
	public void onSuccess(String msg, String status, ItemCallback callback) {

	}

	@Override
	public void onStartSelected(Calendar time) {
		// The picker's Calendar becomes startTime, and later taps adjust this same object.
		startTime = time;
		startTimeView.setText(TimeFormatter.format(time.getTimeInMillis()));
	}

	@Override
	public void showInfo(String message) {
		ToastUtils.showToast(this, message);
	}

	@Override
	public void onEndSelected(Calendar time) {
		endTime = time;
		endTimeView.setText(TimeFormatter.format(time.getTimeInMillis()));
	}

	@Override
	public void showError(String message) {

	}

	/**
	 * @param state 0 to also apply the selected repeat mode and days, 1 otherwise
	 */
	public void fillSchedule(int state) {

		// A new schedule past the device's limit of 16 closes the screen and fills nothing; the
		// callers stop once the screen is finishing.
		if (isFresh && presenter.countSchedules(device.getDeviceId()) >= 16) {
			ToastUtils.showToast(this, getString(R.string.schedule_limit_reached));
			finish();
			return;
		}

		// A new schedule starts with 50 in both the on-hour and off-hour fields.
		if (schedule == null) {
			schedule = new WiSeSchedule();
			schedule.setOnHour(50);
			schedule.setOffHour(50);
		}
		schedule.setOrganizationId(device.getOrganizationId());
		// The timestamp and the fields below are rewritten on every call, even when state is 1.
		schedule.setTimestamp(System.currentTimeMillis());
		schedule.setStatus((WiSeSchedule.MODE_ALTERNATE));
		schedule.setSequence(operationId);
		schedule.setDescription2(device.getName());
		schedule.setEnableStatus(enableSwitch.isChecked() ? 1 : 0);
		schedule.setDeviceCloudId(device.getDeviceId());
		schedule.setStartDate(startTime.getTimeInMillis());
		schedule.setEndDate(endTime.getTimeInMillis());

		// New schedules get allocated ids and a generated name of the form SCH_<model>_<millis>,
		// the schedule id being free among this device's schedules.
		if (isFresh) {
			// Runs on every call while isFresh, so each tap allocates ids again and builds a name
			// from the current millis.
			schedule.setZoneId(presenter.allocateIdForName(device.getName(), 0));
			schedule.setCloudId(presenter.allocateNegativeId());
			schedule.setName("SCH_" + device.getModelName() + "_" + System.currentTimeMillis());
		}
		// Only the floating button passes 0; the first checked radio in the order once, hourly,
		// daily, weekly decides the state.
		if (state == 0) {

			if (onceRadio.isChecked()) {
				schedule.setState(0);
			} else if (hourlyRadio.isChecked()) {
				schedule.setState(1);
			} else if (dailyRadio.isChecked()) {
				schedule.setState(2);
			} else if (weeklyRadio.isChecked()) {
				schedule.setState(3);
			}

			schedule.setRepeatCount(repeatDays);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_OPERATION && resultCode == Activity.RESULT_OK) {
			// If the result carries no schedule extra, the current schedule is kept;
			// fillSchedule(1) made it non-null before the picker was launched.
			meshDevice = data.getParcelableExtra("mMeshDevice");
			Object temp = data.getParcelableExtra("schedule");
			if (temp instanceof WiSeSchedule) {
				this.schedule = (WiSeSchedule) temp;
			}
			this.operationId = this.schedule.getOperationCode();
			updateOperationLabel();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		// A picker is made on each click; it reports back through onStartSelected and
		// onEndSelected.
		DateTimePicker picker = new DateTimePicker(appContext, this);

		switch (view.getId()) {
			case R.id.tv_setOperation:
				fillSchedule(1);
				// fillSchedule may close the screen at the 16-schedule limit, so the rest of the
				// branch is skipped when that happens.
				if (isFinishing()) return;
				Intent intent = new Intent(this, DeviceScheduleSelectOperationActivity.class);
				intent.putExtra("deviceUUID", device.getName());
				intent.putExtra("schedule", schedule);
				startActivityForResult(intent, REQUEST_SELECT_OPERATION);
				break;

			case R.id.tv_scheduledTime:
			case R.id.tv_scheduledStartTimeTitle:
				Calendar c = startTime;
				long padding = System.currentTimeMillis();
				padding = padding + (60 * 1000L);
				// c is the same object as startTime, so a start earlier than now plus 60 s is
				// moved forward in place before the picker opens. Example: now 10:00:00 and start
				// 09:30 gives 10:01:00.
				if (padding > c.getTimeInMillis()) {
					c.setTimeInMillis(padding);
				}
				picker.showDatePicker(c);
				break;

			case R.id.tv_scheduledEndTime:
			case R.id.tv_scheduledEndTimeTitle:
				c = endTime;
				padding = System.currentTimeMillis();
				padding = padding + (60 * 1000L);
				if (padding > c.getTimeInMillis()) {
					c.setTimeInMillis(padding);
				}
				picker.showDatePickerAlt(c);
				break;

			case R.id.btn_switch:
				fillSchedule(1);
				if (isFinishing()) return;

				if (enableSwitch.isChecked()) {
					schedule.setEnableStatus(1);
				} else {
					schedule.setEnableStatus(0);
				}
				break;

			case R.id.fab: //save schedule
				//repeat mode
				fillSchedule(0);
				// The order matters: fill with the repeat mode, stop if the screen is closing,
				// validate against the filled fields, then save.
				if (isFinishing()) return;
				//validate
				String errorMessage = validateSchedule();
				if (errorMessage != null) {
					ToastUtils.showToast(appContext, errorMessage);
					return;
				}
				saveSchedule();
				break;

			default:
				// Day buttons are the Buttons that reach this branch; other views are ignored.
				if (view instanceof Button) {
					fillSchedule(1);
					toggleDay(view);
					break;
				}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_operation);
		setupToolbar();
		// appContext is this activity; validateSchedule and the picker use it.
		appContext = this;
		presenter = new SchedulePresenter<>(this, this);
		scheduleStore = new ScheduleStore(this);
		initViews();
		// initViews finishes the screen when the device cannot be resolved; binding would then
		// touch views that were never looked up.
		if (isFinishing()) {
			return;
		}
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void updateOperationLabel() {
		// An operation has been chosen, so the pulse stops and the label switches to editing.
		if (operationId != -1) {
			operationView.clearAnimation();
			operationView.setTag(1);
			operationView.setText(getString(R.string.edit_operation));
		} else {
			operationView.setText(getString(R.string.select_operation));
			startPulseAnimation();
		}
	}
}
