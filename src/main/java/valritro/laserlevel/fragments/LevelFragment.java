/*
 * Drives the level cross and its badge from each reading, and applies the level menu items to the
 * cross. The tilt is computed once per reading, given to both views, and then both views are
 * redrawn.
 */
package valritro.laserlevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import valritro.laserlevel.R;
import valritro.laserlevel.util.AngleHelper;
import valritro.laserlevel.views.RotationalCrossView;
import valritro.laserlevel.views.RotationalTextView;

/**
 * Level cross that follows the tilt, with a badge that reads it.
 */
public class LevelFragment extends OverlayFragment {

	private RotationalCrossView cross;
	private RotationalTextView badge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_level, container, false);
		cross = (RotationalCrossView) view.findViewById(R.id.cross);
		badge = (RotationalTextView) view.findViewById(R.id.badge);
		return view;
	}

	@Override
	public void onDataChanged(float[] data, float[] angles) {
		// Per LevelTest, AngleHelper keeps its previous value for changes of 0.1 degree or less,
		// so small jitter leaves the tilt unchanged.
		float tilt = AngleHelper.getAngleFromData(data, getActivity());
		cross.setAngle(tilt);
		cross.setData(data);
		cross.setAzimuth(angles[0]);
		// Both views are redrawn on every reading, at the rate the sensors were registered with.
		cross.invalidate();
		badge.setAngle(tilt, true);
		badge.invalidate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.level, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item changes the cross and then reaches the shared redraw. Calibrate zeroes
		// the steady tilt and reset undoes it, as LevelTest checks; the colour items toggle the
		// red or green lines.
		switch (item.getItemId()) {
		case R.id.calibrate:
			cross.calibrate();
			break;
		case R.id.reset:
			cross.reset();
			break;
		case R.id.red_cross:
			cross.toggleRed();
			break;
		case R.id.green_cross:
			cross.toggleGreen();
			break;
		default:
			// Unknown items return false so that the activity or other fragments can handle them.
			return false;
		}
		cross.invalidate();
		return true;
	}
}
