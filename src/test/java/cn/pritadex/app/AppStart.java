/*
 * Runs the launcher activity, then waits for the home pager to get an adapter and for background
 * work to settle. It prints the title, the page count, and each meal's subject, price and distance
 * on the current page. Finally it renders the window into target/home.png. Native graphics mode on
 * a 360×640 dp xhdpi screen makes the drawn pixels real.
 */
package cn.pritadex.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pritadex.app.activities.MainActivity_;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the launcher MainActivity_ as a device runs it, against the stand-in
 * API server; prints what the home screen shows and writes target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Reading pages is only possible once the pager has an adapter, so this blocks until one
        // is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        for (int i = 0; i < 20; i++) { // the meals' pictures load in the background
            Thread.sleep(100);
            // Each idle runs callbacks posted to the main looper by background threads, for up to
            // about 2 s in all.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("title: " + ((TextView) main.findViewById(R.id.title)).getText());
        System.out.println("pages: " + pager.getAdapter().getCount());
        if (pager.getAdapter().getCount() > 0) {
            // Asks the adapter for the current page's fragment; its view must already exist for
            // findViewById to work.
            GridView grid = (GridView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()))
                    .getView().findViewById(R.id.gridView);
            for (int i = 0; i < grid.getCount(); i++) {
                // Builds a fresh row view for each item, with no recycled view, just to read its
                // texts.
                View row = grid.getAdapter().getView(i, null, grid);
                System.out.println("meal: " + text(row, R.id.tv_subject) + " | " + text(row, R.id.tv_price)
                        + " | " + text(row, R.id.tv_distance));
            }
        }
        View root = main.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view, and draw renders the whole window into
        // it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/home.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/home.png");
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
