// Stand-in for android-gif-drawable's GifDrawable, written from the app's calls: shows the first frame of the GIF
// (decoded by BitmapFactory); it does not animate, so the loop count is only kept.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static android.graphics.Bitmap decode(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not a GIF: resource " + id);
            return bitmap;
        } finally {
            in.close();
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
