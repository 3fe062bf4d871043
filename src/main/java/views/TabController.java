/*
 * The constructor walks the children of the buttons view, which must be a ViewGroup, and gives
 * child i a click that moves the pager to page i. The registered page callback then marks only the
 * button whose index equals the shown page as selected. booksTab and emptyTab are the page numbers
 * that other code compares with the pager.
 */
package views;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/** Joins the library's tab buttons to its pager: a button shows its page, and the shown page's button is selected. */
public final class TabController {
    public final int booksTab = 0;
    public final int emptyTab = 1;
    public ViewPager2 pager;
    public List<View> tabButtons = new ArrayList<>();
    public ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Runs on every page change, whether it came from a button, a swipe or setCurrentItem,
            // so exactly one button index matches.
            for (int i = 0; i < tabButtons.size(); i++) {
                tabButtons.get(i).setSelected(i == position);
            }
        }
    };

    public TabController(View buttons, ViewPager2 pager) {
        this.pager = pager;
        ViewGroup group = (ViewGroup) buttons;
        for (int i = 0; i < group.getChildCount(); i++) {
            final int tab = i;
            View button = group.getChildAt(i);
            // The loop index is copied into a final local so that each lambda keeps its own page
            // number.
            button.setOnClickListener(view -> this.pager.setCurrentItem(tab));
            tabButtons.add(button);
        }
        pager.registerOnPageChangeCallback(pageCallback);
    }
}
