/*
 * Runs a camera preview behind a pager of four overlays and passes each sensor reading to
 * whichever overlay is showing. The preview opens when the camera surface is created and is
 * released when the surface is destroyed, so getCamera returns null outside that span.
 * Accelerometer and magnetometer events arrive only between onResume and onPause, and they are
 * stored and combined into orientation angles before being passed on. The page indicator owns the
 * pager's page-change listener and forwards selections here, where onPageSelected sets up the
 * shared overlay button from the new page's flags.
 */
package valritro.laserlevel;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import valritro.laserlevel.fragments.AngleFragment;
import valritro.laserlevel.fragments.DistanceFragment;
import valritro.laserlevel.fragments.HeadingFragment;
import valritro.laserlevel.fragments.LevelFragment;
import valritro.laserlevel.fragments.OverlayFragment;
import valritro.laserlevel.viewpagerindicator.IconPagerAdapter;
import valritro.laserlevel.viewpagerindicator.PageIndicator;
import valritro.laserlevel.views.CameraSurface;
import valritro.laserlevel.views.SweepableTextView;

/**
 * Camera preview with one overlay at a time on top; sensor readings go to the current overlay.
 */
public class MainActivity extends FragmentActivity
		implements SurfaceHolder.Callback, SensorEventListener, ViewPager.OnPageChangeListener {

	private Camera camera;
	private SensorManager sensorManager;
	/**
	 * Last accelerometer and magnetic field values; each stays null until its first event arrives.
	 */
	private float[] data, magnetic;
	/**
	 * Reused on every event: a 3x3 rotation matrix and the azimuth, pitch and roll derived from
	 * it. The angles stay at zero until both sensors have reported and a matrix could be formed.
	 */
	private float[] rotation = new float[9];
	private float[] angles = new float[3];
	private ViewPager pager;
	private SweepableTextView overlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((CameraSurface) findViewById(R.id.camera_surface)).getHolder().addCallback(this);
		overlayButton = (SweepableTextView) findViewById(R.id.overlay_button);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new OverlayAdapter(getSupportFragmentManager()));
		PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
		// setViewPager makes the indicator the pager's page-change listener, so this activity gets
		// page events only through the listener set on the next line.
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// No page-change event fires for the first page shown, so the button is set up for it here
		// by hand; its fragment may not exist yet, and then the button is hidden.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Removes both sensor registrations at once, so no readings arrive while the activity is
		// paused.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager id>:<item id>",
	 * and the item id is the position here. The lookup gives null for a page whose fragment has
	 * not been created.
	 */
	private OverlayFragment getOverlay(int position) {
		return (OverlayFragment) getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are copied so that later events cannot change what is stored.
			data = event.values.clone();
		} else {
			magnetic = event.values.clone();
		}
		// getRotationMatrix returns false when the readings give no usable matrix, for example in
		// free fall, and angles then keep their previous values.
		if (data != null && magnetic != null && SensorManager.getRotationMatrix(rotation, null, data, magnetic)) {
			SensorManager.getOrientation(rotation, angles);
		}
		OverlayFragment overlay = getOverlay(pager.getCurrentItem());
		// The overlay gets readings as soon as any accelerometer value exists, even before the
		// magnetic field arrives, when angles are still zeros. Overlays without a created view are
		// skipped.
		if (data != null && overlay != null && overlay.getView() != null) {
			overlay.onDataChanged(data, angles);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onPageSelected(int position) {
		OverlayFragment overlay = getOverlay(position);
		// -1 stands for no button: either no fragment was found yet or the overlay's flags are -1.
		// In MainActivityTest, page 1 gives a visible button and page 2 an invisible one.
		int flags = overlay == null ? -1 : overlay.getOverlayFlags();
		// All three mode flags are cleared first so that no flag of the previous page carries
		// over.
		overlayButton.clearFlag(SweepableTextView.FLAG_SWEEP);
		overlayButton.clearFlag(SweepableTextView.FLAG_ROTATE_TEXT);
		overlayButton.clearFlag(SweepableTextView.FLAG_STATIC_TEXT);
		if (flags != -1) {
			overlayButton.setFlag(flags);
		}
		overlayButton.setVisibility(flags == -1 ? View.INVISIBLE : View.VISIBLE);
		// Redraws the button with its new flags and visibility.
		overlayButton.invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open opens the first back-facing camera.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the preview display cannot be set, the app stops with an unchecked exception
			// instead of keeping a camera that has no preview.
			throw new RuntimeException(e);
		}
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		// Cleared so that getCamera returns null once the surface is gone; DistanceFragment reads
		// the camera through getCamera when measuring.
		camera = null;
	}

	/**
	 * Pages change from the indicator only, so the overlays' own drags reach their views.
	 */
	public static class OverlayPager extends ViewPager {
		public OverlayPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}
	}

	private static class OverlayAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * The order of the icons matches the pages of getItem, and their count sets the page
		 * count, which is four here.
		 */
		private static final int[] ICONS = {
				R.drawable.ic_level, R.drawable.ic_angle, R.drawable.ic_heading, R.drawable.ic_distance };

		OverlayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new LevelFragment();
			case 1:
				return new AngleFragment();
			case 2:
				return new HeadingFragment();
			default:
				// Position 3, and any higher position, gives a DistanceFragment.
				return new DistanceFragment();
			}
		}

		@Override
		public int getIconResId(int index) {
			// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}
	}
}
