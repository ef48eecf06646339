/*
 * Passes each reading to the compass view: the azimuth and pitch in radians from the orientation,
 * plus the tilt that AngleHelper takes from the accelerometer values.
 */
package valritro.laserlevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valritro.laserlevel.R;
import valritro.laserlevel.util.AngleHelper;
import valritro.laserlevel.views.MeasureHeadingView;

/**
 * Compass dial that shows the heading.
 */
public class HeadingFragment extends OverlayFragment {

	private MeasureHeadingView heading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_heading, container, false);
		heading = (MeasureHeadingView) view.findViewById(R.id.heading);
		return view;
	}

	@Override
	public void onDataChanged(float[] data, float[] angles) {
		// angles[0] is the azimuth; HeadingTest expects a phone facing azimuth 90 to show "90ºE".
		heading.setAzimuth(angles[0]);
		heading.setPitch(angles[1]);
		heading.setAngle(AngleHelper.getAngleFromData(data, getActivity()));
	}
}
