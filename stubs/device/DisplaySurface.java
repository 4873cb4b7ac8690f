// Stand-in for the device's display surface. Robolectric's SurfaceView holder gives no Canvas and
// never creates or sizes the surface; this shadow's holder does both as a device would, draws each
// frame on a Bitmap the size of the surface and keeps a copy of every frame posted.
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {

	final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder(){
		return holder;
	}

	public static class Holder extends FakeSurfaceHolder {

		Bitmap screen;
		public final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();

		/** surfaceCreated, then surfaceChanged, with a width x height surface */
		public void show(int width, int height){
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for(SurfaceHolder.Callback callback : getCallbacks()){
				callback.surfaceCreated(this);
			}
			emitSurfaceChanged(PixelFormat.TRANSLUCENT, width, height);
		}

		@Override
		public Rect getSurfaceFrame(){
			return new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}

		@Override
		public Canvas lockCanvas(){
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas){
			// Unlike a real surface, posting only stores a copy; nothing is shown.
			frames.add(screen.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

}
