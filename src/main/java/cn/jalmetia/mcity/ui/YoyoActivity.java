/*
 * Runs a shake-to-draw screen. A large enough change in the orientation sensor, or a tap on the
 * right title button, starts the tree animation and a vibration. The end of the tree animation
 * starts the falling-star animation, and the end of that opens YoyoResultActivity with the same
 * product and closes this screen. The first sensor reading is kept as the reference, and every
 * later reading is measured against it. Once a draw starts, rightBtn is made unclickable, and
 * onResume reads that flag to decide whether to listen to the sensor again.
 */
package cn.jalmetia.mcity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;
import cn.jalmetia.mcity.widget.TwinkleStar;

import java.util.List;

public class YoyoActivity extends Activity implements View.OnClickListener, SensorEventListener,
		Animation.AnimationListener {
	private LinearLayout shinningTop, shinningBottom;
	private TextView title;
	private TitleButtonView leftBtn, rightBtn;
	private ImageView dropStarImg;
	private ImageView treeView;
	private Animation treeAnim, starAnim;
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private Product product;
	/**
	 * Goes from 0 to 1 on the first event only, so the reference in oldX, oldY and oldZ is never
	 * replaced afterwards.
	 */
	int readingCount = 0;
	float oldX = 0, oldY = 0, oldZ = 0;
	/**
	 * Per-axis limits; a draw starts when any single axis moves past its own limit. Example: a
	 * reference azimuth of 10 and a reading of 295 differ by 285, which is above 280.
	 */
	float MAX_X = 280, MAX_Y = 100, MAX_Z = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoyo);
		// The product is not read here, only passed on to the result screen in onAnimationEnd.
		product = (Product) getIntent().getSerializableExtra("product");
		initView();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the first orientation sensor is used; with none, orientationSensor stays null and
		// only the button can start the draw.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

		if (sensors != null && !sensors.isEmpty()) {
			orientationSensor = sensors.get(0);
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("摇摇乐");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("摇 奖");
		rightBtn.setOnClickListener(this);
		dropStarImg = (ImageView) findViewById(R.id.drop_star);
		treeView = (ImageView) findViewById(R.id.tree_view);
		treeAnim = AnimationUtils.loadAnimation(this, R.anim.yoyo);
		starAnim = AnimationUtils.loadAnimation(this, R.anim.star_anim);
		treeAnim.setAnimationListener(this);
		starAnim.setAnimationListener(this);
		shinningTop = (LinearLayout) findViewById(R.id.shinning_top);
		shinningBottom = (LinearLayout) findViewById(R.id.shinning_bottom);
		// Six twinkle views go into the top row; the bottom row gets none here.
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shinningTop.addView(new TwinkleStar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Both the draw button and a detected shake start the draw with the same steps: tree
	 * animation, vibration, sensor stop, and an unclickable rightBtn.
	 */
	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == rightBtn) {
			treeView.startAnimation(treeAnim);
			playVibrate();
			sensorManager.unregisterListener(this, orientationSensor);
			// Besides blocking a second tap, this flag stops onResume from registering the sensor
			// again.
			rightBtn.setClickable(false);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// On the very first event, newX equals oldX after the reference is set, so all differences
		// are zero and no draw starts.
		if (event.sensor.getType() == orientationSensor.getType()) {
			float newX = event.values[0];
			float newY = event.values[1];
			float newZ = event.values[2];
			// the first reading becomes the reference orientation
			if (readingCount == 0) {
				oldX = newX;
				oldY = newY;
				oldZ = newZ;
				readingCount++;
			}
			// Readings are compared with the first reading, not with the previous event, so a slow
			// turn past a limit also counts.
			if (Math.abs(oldX - newX) > MAX_X || Math.abs(oldY - newY) > MAX_Y || Math.abs(oldZ - newZ) > MAX_Z) {
				treeView.startAnimation(treeAnim);
				playVibrate();
				rightBtn.setClickable(false);
				// Unregistering here stops later events from restarting the tree animation while
				// it plays.
				sensorManager.unregisterListener(this, orientationSensor);
			}
			Mcity.logv("-----ABS------", "X=" + Math.abs(oldX - newX) + ";Y=" + Math.abs(oldY - newY) + ";Z="
					+ Math.abs(oldZ - newZ));
			Mcity.logv("-----event------", "X=" + event.values[0] + ";Y=" + event.values[1] + ";Z=" + event.values[2]);
		}

	}

	private void playVibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 milliseconds.
		vibrator.vibrate(500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensor events stop while the screen is in the background.
		sensorManager.unregisterListener(this, orientationSensor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation events start again in the foreground, unless the draw has already started.
		if (orientationSensor != null && rightBtn.isClickable()) {
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The two animations run in a chain, and this listener is the only place that links them.
		if (animation == treeAnim) {
			dropStarImg.setVisibility(View.VISIBLE);
			dropStarImg.startAnimation(starAnim);
		}
		if (animation == starAnim) {
			Intent intent = new Intent();
			intent.setClass(YoyoActivity.this, YoyoResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", product);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes this screen, so going back from the result screen does not return
			// to it.
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
