/*
 * The adapter serves two fixed pages to a ViewPager2: position 0 inflates the books page and fills
 * its list from PublicationDatabase.all(), and position 1 inflates the empty page. While the
 * adapter is attached, a ContentObserver on PublicationDatabase.URI rebinds page 0 on each change
 * and compares the current hasPublications() with the remembered hadPublications. The activity
 * passed in must be a LibraryActivity, because the observer reads its tabController and each row
 * calls its openPublicationDetails.
 */
package views;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import database.PublicationDatabase;
import uk.co.dalnotra.reader.ui.library.LibraryActivity;
import uk.org.unitasacademy.R;

/**
 * The library's two pages: the books tab, listing the publications (a tap opens one's details),
 * and the empty tab. The list follows changes to the publications table, and the first books
 * to arrive switch the library from the empty tab to the books tab.
 */
public final class LibraryPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentActivity activity;
    /**
     * Seeded at construction so that the first change can tell whether the library was empty
     * before it.
     */
    private boolean hadPublications = PublicationDatabase.hasPublications();
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // A change can still arrive after the activity is gone; the observer then unregisters
            // itself instead of touching views.
            if (activity.isDestroyed()) {
                activity.getContentResolver().unregisterContentObserver(this);
                return;
            }
            // Rebinding page 0 rebuilds its book rows from the table's current contents.
            notifyItemChanged(0);
            // Books arriving in an empty library bring the books tab forward from the empty tab.
            TabController tabs = ((LibraryActivity) activity).tabController;
            boolean hasPublications = PublicationDatabase.hasPublications();
            // Only the switch from no rows to some rows, while the empty tab is showing, moves the
            // pager. For example, with hadPublications false, a new row and current item 1, it
            // calls setCurrentItem(0, false) without animation; a user already on another tab
            // stays put.
            if (!hadPublications && hasPublications && tabs.pager.getCurrentItem() == tabs.emptyTab) {
                tabs.pager.setCurrentItem(tabs.booksTab, false);
            }
            // Remembered so that only the first arrival of books counts as the switch from empty.
            hadPublications = hasPublications;
        }
    };

    public LibraryPagerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can pick the layout from
        // viewType: 0 gives the books page and any other value the empty page.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.library_books_page : R.layout.library_empty_page;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The empty page has nothing to bind.
        if (position != 0) {
            return;
        }
        LinearLayout list = holder.itemView.findViewById(R.id.library_books_list);
        // Rows from an earlier bind are cleared first, so a rebind after a change doesn't add
        // duplicates.
        list.removeAllViews();
        for (final PublicationDatabase.Publication publication : PublicationDatabase.all().values()) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.library_book_item, list, false);
            row.setText(publication.title);
            // The lambda captures this row's publication, so each row opens the details of its own
            // code.
            row.setOnClickListener(view -> ((LibraryActivity) activity).openPublicationDetails(publication.code));
            list.addView(row);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        activity.getContentResolver().registerContentObserver(PublicationDatabase.URI, false, observer);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        activity.getContentResolver().unregisterContentObserver(observer);
    }
}
