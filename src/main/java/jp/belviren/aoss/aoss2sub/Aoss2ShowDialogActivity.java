/*
 * Activity that shows a list dialog of candidate browsers, each with its icon and label, and
 * launches the one the user taps. It reads the candidate package names that BrowserLauncher stored
 * just before starting this activity. It renders each app icon into a bitmap and wraps icon and
 * label in BrowserItem objects for BrowserListAdapter. ItemClickListener reads packageNames and
 * dialog from this activity, so both must be set before the user can tap.
 */
package jp.belviren.aoss.aoss2sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;

public class Aoss2ShowDialogActivity extends Activity {

    private AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * Filled from BrowserLauncher in onCreate. Its order matches the list rows, which
     * ItemClickListener relies on to map a tapped position to a package.
     */
    public List packageNames;
    /**
     * Bitmaps built in onCreate, one for each package whose icon could be loaded.
     */
    public List icons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AossLog.logDebug("call dialogActivity() is called.");

        /* Get Launchable Packages and Icons. */
        this.packageNames = BrowserLauncher.getInstance().getBrowserPackages();
        this.icons = new ArrayList();

        final PackageManager pm = this.getPackageManager();
        // A package that cannot be found only prints a stack trace and adds no bitmap.
        for ( String pkgName : (List<String>) this.packageNames) {
            try {
                // Any kind of icon (bitmap, vector, adaptive) is drawn into a bitmap of its own size.
                final Drawable icon = pm.getApplicationIcon(pkgName);
                // Math.max(1, ...) keeps the bitmap at least 1x1. Drawables without an intrinsic
                // size report -1, and createBitmap rejects sizes that are not positive.
                final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                        Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                icon.draw(new Canvas(bitmap));
                this.icons.add(bitmap);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /* Create AdapterList for ListView. */
        final List browserItems = new ArrayList();
        // Builds one BrowserItem per package, in packageNames order, pairing each with the icon at
        // the same index.
        for(int i=0; i<this.packageNames.size(); i++){
            final BrowserItem tmpItem = new BrowserItem(this);
            tmpItem.setIcon((Bitmap)this.icons.get(i));
            tmpItem.setLabel( BrowserLauncher.getInstance().getAppLabel((String)this.packageNames.get(i)) );
            browserItems.add(tmpItem);
        }

        /* Create inflater using hidden ListView. */
        final BrowserListAdapter adapter = new BrowserListAdapter(this, this, browserItems);
        final LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated layout is not shown by the activity itself; it becomes the dialog's content
        // through setView below.
        final View view = inflater.inflate(R.layout.layout_dialog,
                (ViewGroup) findViewById(R.id.layout_root));

        final ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(new ItemClickListener(this));
        list.setAdapter(adapter);

        /* Set Dialog Configuration. */
        this.dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(this.getString(R.string.select_running_browser));

        // Together with BackKeyListener, this keeps the dialog open until an item is chosen.
        dialogBuilder.setCancelable(false);

        /* If set back-key listener doing nothing. */
        dialogBuilder.setOnKeyListener(new BackKeyListener(this));

        /* Create instance and show Dialog. */
        dialog = dialogBuilder.create();
        // No content view is set for the activity, so the dialog is what the user sees.
        dialog.show();
    }

}
