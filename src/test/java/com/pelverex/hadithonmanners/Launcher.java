package com.pelverex.hadithonmanners;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric hosts the app, opens the launcher's activity as a launcher would and
 * prints the table of contents. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        TableOfContentActivity toc = Robolectric.buildActivity(TableOfContentActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ListAdapter rows = ((ListView) toc.findViewById(R.id.ahaadith_list)).getAdapter();
        System.out.println(toc.getTitle());
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println(rows.getItem(i));
        }
    }
}
