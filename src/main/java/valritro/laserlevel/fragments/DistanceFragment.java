/*
 * Measures the distance to an object of typed height using two handles dragged onto it, the
 * camera's view angles and the latest orientation. Readings only update a copy of the angles. The
 * work happens when the measure menu item is picked: it reads the height field and the camera
 * parameters, has the view compute the distance, and writes the result onto the shared overlay
 * button. An empty height sets an error on the field instead.
 */
package valritro.laserlevel.fragments;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import valritro.laserlevel.MainActivity;
import valritro.laserlevel.R;
import valritro.laserlevel.util.AngleHelper;
import valritro.laserlevel.views.MeasureDistanceView;
import valritro.laserlevel.views.SweepableTextView;

/**
 * Two handles on an object of known height give its distance from the camera.
 */
public class DistanceFragment extends OverlayFragment {

	private MeasureDistanceView measureDistance;
	private EditText objectHeight;
	/**
	 * Starts as zeros, so a measurement made before any reading uses all-zero angles.
	 */
	private float[] angles = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_distance, container, false);
		measureDistance = (MeasureDistanceView) view.findViewById(R.id.measure_distance);
		objectHeight = (EditText) view.findViewById(R.id.object_height);
		return view;
	}

	@Override
	public int getOverlayFlags() {
		return SweepableTextView.FLAG_STATIC_TEXT;
	}

	@Override
	public void onDataChanged(float[] data, float[] angles) {
		// Copied because MainActivity passes the same angles array on every event and overwrites
		// it.
		this.angles = angles.clone();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.distance, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.measure) {
			return false;
		}
		String height = objectHeight.getText().toString();
		// An empty field gets the error, and the item is consumed without touching the button, as
		// measureRefusesAnEmptyHeight checks.
		if (height.length() == 0) {
			objectHeight.setError(getString(R.string.object_height_missing));
			return true;
		}
		measureDistance.setObjectHeight(Float.parseFloat(height));
		// The view angles are read from the camera on every measurement, so this needs the camera
		// surface to be alive; getCamera returns null otherwise.
		Camera.Parameters parameters = ((MainActivity) getActivity()).getCamera().getParameters();
		measureDistance.setCameraViewAngle(parameters.getVerticalViewAngle(), parameters.getHorizontalViewAngle());
		float[] ret = measureDistance.measure(angles);
		SweepableTextView button = (SweepableTextView) getActivity().findViewById(R.id.overlay_button);
		// Shows the first result in metres with two decimals. In DistanceTest, a height of 170
		// with handles 0.4 of the view apart gives "8.00m", and a height of 85 gives "4.00m".
		button.setCustomText(AngleHelper.getFloatString(ret[0], 'm', 2));
		button.invalidate();
		return true;
	}
}
