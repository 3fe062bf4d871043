package publication;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a publication: its sections of pages, and its tasks.
 */
public final class Chapter {
    public String id;
    public String title;
    public List<Section> sections = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();

    /** The id of the chapter's first page. */
    public String getPageId() {
        return sections.get(0).pages.get(0).id;
    }

    /** A part of a chapter, the chunk a page belongs to. */
    public static final class Section {
        public String id;
        public List<Page> pages = new ArrayList<>();
    }

    /** A page; its number counts from 1 within the publication. */
    public static final class Page {
        public String id;
        public String title;
        public String content;
        public int number;
        public Chapter chapter;
        public Section chunk;
    }

    /** A quiz or exercise of a chapter. */
    public static final class Task {
        public String id;
        public int maxScore;
    }

    /** What opens a page: the screen that starts the reader. */
    public interface Listener {
        void startActivity(Intent intent);
    }
}
