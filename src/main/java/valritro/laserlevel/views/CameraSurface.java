/*
 * A SurfaceView with only the inflation constructor, passing context and XML attributes up.
 */
package valritro.laserlevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraSurface extends SurfaceView {

	public CameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
