/*
 * Shows one list row for each Pagemark.Mark value for a single page and highlights the marks
 * already saved for it. onCreateDialog resolves the publication and the page from the "page_id"
 * argument, starts loader 0 and builds an AlertDialog around MarkListAdapter and
 * PagemarkSelectListener. onCreateLoader queries pagemarks for that publication code and page id.
 * onLoadFinished replaces the adapter's selected set with the loaded marks and redraws the list. A
 * row click goes to PagemarkSelectListener, which reads adapter.selected, publication and page to
 * remove or insert the mark.
 */
package app.reader.devtools;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import data.Pagemark;

import java.util.ArrayList;

import publication.Chapter;
import publication.Publication;

import ui.AppDialogFragment;

import uk.co.dalnotra.reader.ui.reader.ReaderActivity;
import uk.org.unitasacademy.R;

/**
 * A dialog for displaying page pagemarks.
 * <p>This will give a list of possible page pagemarks and allow the
 * user to choose which ones — if any — should be applied to the page.</p>
 */
public class PagemarkDialogFragment extends AppDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The publication instance
     */
    public Publication publication;

    /**
     * The page object
     */
    public Chapter.Page page;

    /**
     * The list adapter
     */
    public MarkListAdapter adapter;

    /**
     * The width is adjusted in onResume because the dialog's list view exists and has layout
     * params only after the dialog is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getDialog() instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) getDialog();
                View view = dialog.getListView();

                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The params can be null if the list view has not been attached to a parent yet,
                // and then the width is left unchanged.
                if (params != null) {
                    params.width = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.reader_pagemark_dialog_listview_width);
                    view.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // look up the publication and page
        this.publication = Publication.forActivity(
                getActivity());

        // The fragment must be created with a "page_id" argument; otherwise getArguments() or the
        // page lookup fails.
        String page_id = getArguments().getString("page_id");
        try {
            // The loader starts only after page is set, since onCreateLoader reads page.id. If the
            // page is not found, dismiss is requested, but a dialog is still built and returned
            // below with nothing highlighted.
            this.page = this.publication.findPage(page_id);

            // initLoader reuses an existing loader with id 0, for example after a configuration
            // change, instead of creating a new one.
            LoaderManager.getInstance(this).initLoader(
                    0,
                    null,
                    this);
        } catch (Publication.NotFoundException e) {
            // The page could not be found.
            this.dismiss();
        }

        // The adapter must exist before any load result arrives, since onLoadFinished writes into
        // adapter.selected.
        this.adapter = new MarkListAdapter(getActivity());

        // build our dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(),
                R.style.BearDialogThemeNoMinSize);

        // basic setup
        builder.setTitle(R.string.add_pagemark_dialog_title);

        // add our callbacks
        builder.setNegativeButton(
                R.string.add_pagemark_dialog_cancel,
                new DismissClickListener());
        // The adapter is shared with PagemarkSelectListener, which looks up the clicked Mark by
        // list position.
        builder.setAdapter(this.adapter, new PagemarkSelectListener(this));

        // build the alert dialog
        return builder.create();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Produces "publication_code = ? AND page_id = ?", and the two arguments bind in that
        // order.
        String sql = String.format(
                "%s = ? AND %s = ?",
                "publication_code",
                "page_id");

        return Pagemark.createLoader(
                sql,
                new String[]{this.publication.code, this.page.id});
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is rewound first because it may already have been moved, and the loop must
        // read from the first row.
        data.moveToPosition(-1);

        // if the page has annotations then mark them as selected
        ArrayList selected = new ArrayList();
        while (data.moveToNext()) {
            // Column 3 holds the stored mark value, which fromValue turns back into a Mark.
            selected.add(
                    Pagemark.Mark.fromValue(data.getInt(3)));
        }

        // The existing list is cleared and refilled rather than replaced, so the adapter keeps the
        // same selected instance.
        this.adapter.selected.clear();
        this.adapter.selected.addAll(selected);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Adapter for displaying the pagemark selection list.
     */
    public final class MarkListAdapter extends ArrayAdapter<Pagemark.Mark> {

        public final Context context;
        public final LayoutInflater inflater;
        public ArrayList selected;

        /**
         * The resource id -1 is passed because getView inflates its own row layout; the items are
         * all Mark values in declaration order.
         */
        public MarkListAdapter(Context context) {
            super(
                    context,
                    -1,
                    Pagemark.Mark.values());
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.selected = new ArrayList();
        }

        @Override
        public Pagemark.Mark getItem(int position) {
            Pagemark.Mark[] list = Pagemark.Mark.values();
            // Out-of-range positions return null, and getView and PagemarkSelectListener then skip
            // them.
            if (list.length <= position) {
                return null;
            }
            return list[position];
        }

        @Override
        public int getCount() {
            return Pagemark.Mark.values().length;
        }

        @Override
        public long getItemId(int position) {
            Pagemark.Mark[] list = Pagemark.Mark.values();
            if (list.length <= position) {
                return -1;
            }
            // The id is the ordinal, the same number PagemarkSelectListener stores in the "mark"
            // column.
            return list[position].ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pagemark.Mark mark = this.getItem(position);

            if (mark == null) {
                return null;
            }

            // convertView is not reused, so each row starts with the layout's default background,
            // and only selected marks get colored below.
            View view = this.inflater.inflate(
                    R.layout.pager_pagemark_item,
                    parent,
                    false);

            // fetch ui items
            ImageView icon = view.findViewById(R.id.mark_list_item_icon);
            TextView text = view.findViewById(R.id.mark_list_item_text);

            // setup icon and text
            icon.setImageDrawable(
                    ReaderActivity.getMarkIcon(
                            this.context,
                            mark,
                            false));
            text.setText(
                    mark.label);

            // fill in background if it is selected item
            if ((this.selected != null) && this.selected.contains(mark)) {
                view.setBackgroundColor(
                        ContextCompat.getColor(
                                this.context,
                                R.color.material_selected_item));
            }

            // ready to go!
            return view;
        }
    }

}
