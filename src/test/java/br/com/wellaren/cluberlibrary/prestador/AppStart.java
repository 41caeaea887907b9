/*
 * Drives the app from its launcher screen to the map inside Robolectric, using the helpers in
 * TesteApp. It resets the app and starts WebApiStandIn, grants the location request of
 * AppOpenActivity and takes the Intent that activity starts next. It then fills in and submits the
 * login screen, waits for NavigationActivity to show a MapsFragment, and saves a PNG of both
 * screens. Each screen is built from the Intent the previous one started, so the steps must keep
 * this order. Native graphics mode and the fixed size qualifiers give the drawn views real pixels.
 */
package br.com.wellaren.cluberlibrary.prestador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import webapi.WebApiStandIn;

/**
 * The start example (README: mvn -B -P start test): does the host app's part and no more. It starts
 * the web API stand-in, points the app at it, launches the launcher activity, allows the location that
 * it asks for (the user's answer), logs in with the seeded provider and saves a picture of each screen
 * it reaches under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TesteApp.iniciarWebApi();

        AppOpenActivity open = Robolectric.buildActivity(AppOpenActivity.class).setup().get();
        // the user allows the location that the app asks for, and Android answers the screen
        TesteApp.permitir(open);
        shadowOf(open).getNextStartedActivity(); // the request itself
        // Started Intents are read in order: the request has just been taken off the queue, so
        // this one is the screen the app opens after the permission answer.
        Intent next = shadowOf(open).getNextStartedActivity();

        // visible() attaches and lays out the window, giving the decor view the nonzero size that
        // picture needs to build its bitmap.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        picture(login, "1-login");
        TesteApp.digitar(login, R.id.login_edit_usuario, TesteApp.LOGIN);
        TesteApp.digitar(login, R.id.login_edit_senha, TesteApp.SENHA);
        login.findViewById(R.id.login_btn).performClick();
        // Waits up to 15 s of real time for the web API's login answer and takes the Intent the
        // login screen started.
        next = TesteApp.esperarProximaTela(login);

        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, next).setup().visible().get();
        // esperar fails the test if the content frame does not hold a MapsFragment within 15 s.
        TesteApp.esperar(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapsFragment);
        // About one second of extra looper rounds, so work posted after the fragment appeared has
        // run before the picture is drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        picture(navigation, "2-navigation-map");
        // Not reached when an assertion above fails, so the server then keeps running until the
        // next start.
        WebApiStandIn.stop();
    }

    /**
     * Renders the decor view into an ARGB_8888 bitmap of the same size and writes it as PNG.
     * createBitmap throws if the width or height is 0, so the activity must be visible and laid
     * out first.
     */
    private static void picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // The folder is created on first use; a false result when it already exists is ignored.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen up: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
