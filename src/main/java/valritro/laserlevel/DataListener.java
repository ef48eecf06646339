package valritro.laserlevel;

/**
 * Receives each sensor reading: data holds the accelerometer values, angles the orientation
 * (azimuth, pitch, roll in radians).
 */
public interface DataListener {
	/**
	 * The same angles array comes with every call and is overwritten by the next reading, so keep
	 * a copy to hold its values.
	 */
	void onDataChanged(float[] data, float[] angles);
}
