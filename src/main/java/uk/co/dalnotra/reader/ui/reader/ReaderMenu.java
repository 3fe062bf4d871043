package uk.co.dalnotra.reader.ui.reader;

import android.app.Activity;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import uk.org.unitasacademy.R;

/** The reader's menu: the pagemark item and, unless hidden, the developer submenu. */
public final class ReaderMenu {
    public final Activity activity;
    /** The toolbar that holds the menu; null when it is the options menu. */
    public Toolbar toolbar;
    public boolean hidden;

    public ReaderMenu(Activity activity) {
        this.activity = activity;
    }

    public void buildMenu(Menu menu) {
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.reader_menu, menu);
        if (hidden) {
            menu.removeItem(R.id.reader_menu_devel);
        }
    }
}
