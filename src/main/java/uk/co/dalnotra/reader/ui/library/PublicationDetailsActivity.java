/*
 * Looks up the publication by its "pubcode" extra in PublicationDatabase and fills the title and
 * description views, and the Read button gets an OpenPageClickListener with this activity as both
 * arguments.
 */
package uk.co.dalnotra.reader.ui.library;

import android.os.Bundle;
import android.widget.TextView;

import app.reader.devtools.OpenPageClickListener;
import base.BaseActivity;
import database.PublicationDatabase;
import publication.Chapter;
import uk.org.unitasacademy.R;

/** A publication's details: its title and description, and a Read button that opens the reader. */
public class PublicationDetailsActivity extends BaseActivity implements Chapter.Listener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publication_details_activity);
        PublicationDatabase.Publication publication = PublicationDatabase.all().get(getIntent().getStringExtra("pubcode"));
        // A missing or unknown code closes the screen before any view is filled.
        if (publication == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.details_title)).setText(publication.title);
        ((TextView) findViewById(R.id.details_description)).setText(publication.description);
        findViewById(R.id.details_read).setOnClickListener(new OpenPageClickListener(this, this));
    }
}
