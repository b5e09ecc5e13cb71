import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.core.common.utils.UserPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device launcher would (README, "Start"): the application from the
 * manifest, then the launcher activity, or the one that -Dscreen names (a class name, simple or
 * full), with -Dextras=key=value,... as string extras, against the backend stand-in on this
 * machine; the clock runs and each screen that is started is followed. -Duser="Name:email:phone"
 * first registers that user with the stand-in and signs in with the one-time code it sends.
 * Writes target/screens/NAME.png of the screen the user ends on and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = new BackendServer().start();
        UserPreferences.editor.putString("base_url", server.baseUrl()).commit();
        System.out.println("Backend stand-in: " + server.baseUrl());
        // With no property the empty string splits into one element, so only exactly three parts
        // sign in; a name containing ':' gives four parts and skips sign-in.
        String[] user = System.getProperty("user", "").split(":");
        if (user.length == 3) {
            server.addUser(user[0], user[1], user[2]);
            post(server.baseUrl() + "api/auth/otp", "{\"identity\":\"" + user[1] + "\"}");
            JsonObject session = JsonParser.parseString(post(server.baseUrl() + "api/auth/otp/verify",
                    "{\"identity\":\"" + user[1] + "\",\"otp\":\"" + server.codeSentTo(user[1]) + "\"}")).getAsJsonObject();
            UserPreferences preferences = new UserPreferences(context);
            // The jwt and userId fields of the verify answer are what saveSession keeps, together
            // with the given name and email.
            preferences.saveSession(session.get("jwt").getAsString(), session.get("userId").getAsString(), user[0], user[1]);
            preferences.setLoggedIn(true);
        }
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, resolve(screen));
        // Each pair splits at its first '=', so a=1,b=x=y gives a as 1 and b as x=y; a pair with
        // no '=' or starting with one is skipped, as is the single empty pair of an unset
        // property.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 50 rounds of 100 ms give 5 s of looper time, so a screen started after that is not
        // followed.
        for (int i = 0; i < 50; i++) {
            // Lets the clock pass the screens' delays and their start-up requests come back, and
            // follows each screen that is started, as a device does.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // This real pause lets other threads post their answers, which the next round's idle
            // then runs.
            Thread.sleep(20);
            // Each call takes one queued intent, so two screens started in the same round are
            // followed over two rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component, such as one for a system action, is not followed.
            if (next != null && next.getComponent() != null) {
                type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has size 0, and createBitmap rejects a zero side, hence
        // the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by the simple class name, so a later run ending on the same screen
        // overwrites it.
        File png = new File(dir, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + type.getName() + " -> " + png.getPath());
        printTexts(root);
    }

    /**
     * Blocks on a new OkHttp client and returns the body text whatever the status code.
     */
    private static String post(String url, String json) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static String resolve(String screen) throws Exception {
        // A name with a dot is taken as fully qualified and returned without checking the
        // manifest.
        if (screen.contains(".")) {
            return screen;
        }
        Context context = RuntimeEnvironment.getApplication();
        for (android.content.pm.ActivityInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // Matches a whole simple name: SplashActivity finds the splash's full class name,
            // while Splash finds nothing; when two packages share a name, the first manifest entry
            // wins.
            if (info.name.endsWith("." + screen)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("No activity in the manifest named " + screen);
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well; output follows
        // depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
