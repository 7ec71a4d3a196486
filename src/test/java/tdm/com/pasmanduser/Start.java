/*
 * Runs under Robolectric's native graphics mode, so drawing the decor view fills the bitmap with
 * rendered pixels before they are saved as a PNG.
 */
package tdm.com.pasmanduser;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

// The README's start command, not a test: starts MainActivity as the launcher does, pointed at the service that
// the property "server" names, lets the first page load its breaking news and saves the screen to target/screenshot.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // An unset property stores null, which SharedPreferences treats as removing the key, so no
        // server entry is saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                .putString("server", System.getProperty("server")).apply();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView news = activity.findViewById(R.id.breaking_news_list);
        // Polls up to 1000 times, 10 ms apart, about ten seconds, and stops at the first row; with
        // none it still saves the screen and prints 0.
        for (int i = 0; i < 1000 && news.getCount() == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Then runs main-thread work due within the next second, so late posts land before
        // drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist or this throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first page with " + news.getCount() + " breaking news: target/screenshot.png");
    }
}
