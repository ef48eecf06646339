package valritro.laserlevel;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test helper: starts MainActivity in Robolectric the way a phone does (sensors present, camera
 * surface created, first frame drawn) and drives it through its window.
 */
public class Phone {
	/**
	 * 9.80665 m/s².
	 */
	public static final float G = SensorManager.GRAVITY_EARTH;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final ShadowSurfaceView.FakeSurfaceHolder holder;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private final ShadowSensorManager sensors;

	public Phone() {
		// The sensors are added before the activity is built, so getDefaultSensor finds them when
		// onResume registers.
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		// setup runs create, start and resume, and makes the window visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_surface)).getFakeSurfaceHolder();
		// Robolectric does not create the surface by itself, so the camera opens only through this
		// call.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The view angles a phone's camera reports; Robolectric's camera has none.
		Camera camera = activity.getCamera();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("vertical-view-angle", "48.0");
		parameters.set("horizontal-view-angle", "62.0");
		// Set back onto the camera so getParameters reports 48 and 62 degrees.
		camera.setParameters(parameters);
		draw();
	}

	/** Sends one accelerometer and one magnetic field reading, then draws a frame. */
	public void read(float[] acceleration, float[] magneticField) {
		// Accelerometer first, so the magnetic event finds both readings and computes the angles.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, acceleration).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, magneticField).build());
		draw();
	}

	/** Draws a frame of the screen below the action bar, where the overlays lie. */
	public Bitmap draw() {
		// The content view excludes the action bar.
		return draw(activity.findViewById(android.R.id.content));
	}

	/**
	 * Draws a view into a bitmap of its size, as a phone's frame gives each view a canvas of its
	 * size.
	 */
	public static Bitmap draw(View view) {
		// Pending layout and posted work run first, so the view has its size.
		shadowOf(Looper.getMainLooper()).idle();
		// createBitmap refuses a zero width or height, so the view must already be laid out.
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		return frame;
	}

	/** What a view draws: its texts, lines and arcs. */
	public static ShadowCanvas drawn(View view) {
		// A fresh canvas each time, so the recorded history holds only this one draw.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** The texts that a view draws, one per line. */
	public static String shown(View view) {
		ShadowCanvas shadow = drawn(view);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); ++i) {
			// Every text ends in '\n', so callers compare with endsWith or contains.
			texts.append(shadow.getDrawnTextEvent(i).text).append('\n');
		}
		return texts.toString();
	}

	/** Window coordinates of a point of a view, given as fractions of its size. */
	public static float[] at(View view, float fx, float fy) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Window coordinates, because events are dispatched through the activity's window.
		return new float[] { location[0] + fx * view.getWidth(), location[1] + fy * view.getHeight() };
	}

	/** Dispatches one finger's event through the window. */
	public void touch(int action, float[] point) {
		touch(action, new float[][] { point });
	}

	/** Dispatches an event of several fingers (ids 0, 1, ...) through the window. */
	public void touch(int action, float[][] points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; ++i) {
			properties[i] = new MotionEvent.PointerProperties();
			// The id equals the index, so the second finger always has id 1.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time equals event time; x and y precision are 1; there is no meta state, button
		// state, device, edge flag, source or flag.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		draw();
	}

	/** Taps the indicator's icon of a page and waits for the pager to scroll to it. */
	public void showPage(int page) {
		View icon = ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(page);
		// Down and up at the icon's centre make a click, which selects the page.
		touch(MotionEvent.ACTION_DOWN, at(icon, 0.5f, 0.5f));
		touch(MotionEvent.ACTION_UP, at(icon, 0.5f, 0.5f));
		// One second gives the pager's smooth scroll time to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw();
	}
}
