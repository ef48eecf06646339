/*
 * Base fragment for overlays that listen for data; getOverlayFlags returns -1 unless a subclass
 * overrides it.
 */
package valritro.laserlevel.fragments;

import android.support.v4.app.Fragment;

import valritro.laserlevel.DataListener;

public abstract class OverlayFragment extends Fragment implements DataListener {
	
	public OverlayFragment() {
		
	}
	
	// Override to supply custom overlay flags
	public int getOverlayFlags() {
		return -1;
	}
}
