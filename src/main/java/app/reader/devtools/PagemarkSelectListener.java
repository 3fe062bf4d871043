package app.reader.devtools;

import android.content.ContentValues;
import android.content.DialogInterface;

import data.Pagemark;

/**
 * The click listener for the Pagemarks dialog.
 * <p>This handles selecting, and deselecting marks.</p>
 *
 * @see PagemarkDialogFragment.MarkListAdapter
 */
public final class PagemarkSelectListener implements DialogInterface.OnClickListener {

    /**
     * Store the dialog reference
     */
    public final PagemarkDialogFragment owner;

    /**
     * Obtain the PagemarkDialogFragment object to access to its instance method and field
     *
     * @param owner The PagemarkDialogFragment instance
     */
    public PagemarkSelectListener(PagemarkDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getItem returns null for positions past the last mark, so the check below is needed.
        Pagemark.Mark mark = owner.adapter.getItem(which);

        // Ignore positions without a mark.
        if (mark == null) {
            return;
        }

        // Tapping toggles the mark: a selected mark is removed and an unselected one is inserted,
        // both keyed by publication code, page id and mark ordinal.
        if (owner.adapter.selected.contains(mark)) {
            Pagemark.removeMark(
                    owner.publication.code,
                    owner.page.id,
                    mark.ordinal());
        } else {
            // Build insert values.
            ContentValues values = new ContentValues();
            values.put("publication_code", owner.publication.code);
            values.put("page_id", owner.page.id);
            // The ordinal is what gets stored, so reordering Pagemark.Mark would change the
            // meaning of saved rows.
            values.put("mark", mark.ordinal());

            // Save pagemark.
            Pagemark.getInstance().insert("pagemarks", values);
        }
    }
}
