/*
 * Measures an angle by touch and shows it on the shared overlay button; sensor readings are
 * ignored. The view receives the button when it is created and updates it itself, and the reset
 * menu item sets both back to zero.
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
import valritro.laserlevel.views.MeasureAngleView;
import valritro.laserlevel.views.SweepableTextView;

/**
 * A touch measures the angle of a ray from the centre; the overlay button shows it.
 */
public class AngleFragment extends OverlayFragment {

	private MeasureAngleView measureAngle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		measureAngle = (MeasureAngleView) inflater.inflate(R.layout.fragment_angle, container, false);
		// The activity's button is handed to the view so that the view's touches update it;
		// AngleTest sees the same 45 degree sweep on both.
		measureAngle.setSweepableTextView((SweepableTextView) getActivity().findViewById(R.id.overlay_button));
		return measureAngle;
	}

	@Override
	public int getOverlayFlags() {
		// Makes MainActivity show the button in sweep mode while this page is selected.
		return SweepableTextView.FLAG_SWEEP;
	}

	@Override
	public void onDataChanged(float[] data, float[] angles) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.angle, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.reset) {
			return false;
		}
		// After both calls, AngleTest sees a zero sweep on the view and on the button, and the
		// text "0.0º".
		measureAngle.reset();
		measureAngle.setAngle(0);
		return true;
	}
}
