package jp.belviren.aoss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/**
 * The start command: launches the app as the phone's home screen does (or opens the given
 * aoss2:// link as a browser does), prints the screen, then taps the given view ids in order.
 * mvn -q test -Dtest=Start -Dtaps=ButtonAgree,ButtonAOSS [-Dopen=aoss2://start/?sessionid=ID]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Router router = new Router(new Router.Network(System.getProperty("router.ssid", "HomeNetwork"),
                System.getProperty("router.band", "11g"), System.getProperty("router.security", "AES"),
                System.getProperty("router.key", "sample-passphrase")));
        // Boolean.parseBoolean gives false for any text except "true" in any case, so only an
        // explicit non-true value turns this off.
        router.aossButton = Boolean.parseBoolean(System.getProperty("router.aoss", "true"));
        Phone phone = new Phone(router);
        String open = System.getProperty("open", "");
        // An empty "open" builds the same launcher intent that Phone.tapIcon uses; otherwise the
        // text is parsed as a URI.
        phone.launch(open.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(phone.app.getPackageName()) : new Intent(Intent.ACTION_VIEW, Uri.parse(open)));
        // settle waits up to 120 s of real time for background threads running app code to end.
        phone.settle(120000);
        print(phone);
        // Splitting an empty string yields one empty name, and "a,,b" yields one in the middle;
        // the check below skips both.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("> tap " + tap);
            tap(phone, tap);
            phone.settle(120000);
            print(phone);
        }
        phone.close();
    }

    /**
     * Looks in the showing dialog first, then in the top activity, then in the activity's menu. A
     * name found nowhere only prints a note. getIdentifier returns 0 for an unknown name.
     */
    private static void tap(Phone phone, String name) {
        Activity top = phone.top();
        Dialog dialog = phone.dialog();
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        int androidId = top.getResources().getIdentifier(name, "id", "android");
        View view = null;
        if (dialog != null) {
            // When the name is not an app id, the framework id of the same name is tried, so
            // dialog buttons with framework ids can be tapped by name.
            view = dialog.findViewById(id != 0 ? id : androidId);
        }
        if (view == null && id != 0) {
            view = top.findViewById(id);
        }
        if (view != null) {
            view.performClick();
        } else if (id != 0) {
            // Reached only when the app id exists but no view carries it, so it is treated as a
            // menu item.
            shadowOf(top).clickMenuItem(id);
        } else {
            System.out.println("  (no view " + name + ")");
        }
    }

    private static void print(Phone phone) {
        System.out.print(screen(phone));
    }

    private static String screen(Phone phone) {
        Activity top = phone.top();
        if (top == null) {
            return "== (the app is closed)\n";
        }
        StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + ": " + top.getTitle() + "\n");
        views(top.getWindow().getDecorView(), out);
        Dialog dialog = phone.dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            views(dialog.getWindow().getDecorView(), out);
        }
        // The outside list only grows, so every print repeats all earlier outside starts.
        for (Intent intent : phone.outside) {
            out.append("(opened outside the app: ").append(intent).append(")\n");
        }
        return out.toString();
    }

    private static void views(View view, StringBuilder out) {
        // A non-visible view hides its whole subtree, so text inside it is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print an empty name.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String text = ((TextView) view).getText().toString().trim().replace("\n", "\n    ");
            // Buttons print as "[text] (id name)", and that id name is what "taps" expects; other
            // text views print their text alone, with continuation lines indented four spaces.
            out.append(view instanceof Button ? "  [" + text + "] (" + name + ")\n" : "  " + text + "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
