/*
 * Parses a publication's module JSON into a tree of chapters, sections, pages and tasks, and
 * answers lookups over it. load reads the ModuleFile text, walks each chapter's sections and pages
 * and its optional tasks, and links every page back to its chapter and section. Each page is also
 * appended to the flat pages list, which getPage and findPage search. The lookup methods scan in
 * load order and throw NotFoundException instead of returning null, while load turns any exception
 * into a null result, so callers must null-check it.
 */
package publication;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.ModuleFile;

/**
 * A publication's content, read from its module file: chapters of sections of pages, the
 * chapters' tasks, and the texts the reader stores.
 */
public final class Publication {
    public String code;
    public String title;
    public int type;
    public String revisionInfo;
    public List<Chapter> chapters = new ArrayList<>();
    /** Every page, in reading order. */
    public List<Chapter.Page> pages = new ArrayList<>();
    /**
     * Stays null, not empty, when the JSON has no storedTexts array, so callers must tell an
     * absent list from an empty one.
     */
    public List<StoredText> storedTexts;

    /**
     * Thrown by the lookup methods; the message is the searched-for thing followed by " not
     * found", e.g. "Chapter c2 not found".
     */
    public static final class NotFoundException extends Exception {
        public NotFoundException(String what) {
            super(what + " not found");
        }
    }

    /** A text the reader keeps for the publication; preferenceKey is where older versions kept it. */
    public static final class StoredText {
        public String key;
        public String preferenceKey;
        public boolean needsSync;
    }

    /** The publication named by the activity's "pubcode" extra. */
    public static Publication forActivity(FragmentActivity activity) {
        return load(activity, activity.getIntent().getStringExtra("pubcode"));
    }

    /** Reads the publication from its module file; null when it can't be read. */
    public static Publication load(Context context, String code) {
        try {
            JSONObject json = new JSONObject(new ModuleFile(context, code).read());
            Publication publication = new Publication();
            // bookCode, chapters, sections, pages and every id are required: getString or
            // getJSONArray throws when one is missing, and the catch below turns that into a null
            // publication; the other fields fall back to defaults.
            publication.code = json.getString("bookCode");
            publication.title = json.optString("name");
            publication.type = json.optInt("type", 1);
            // The explicit null fallback keeps revisionInfo null rather than an empty string when
            // the key is absent.
            publication.revisionInfo = json.optString("revisionInfo", null);
            JSONArray chapters = json.getJSONArray("chapters");
            for (int c = 0; c < chapters.length(); c++) {
                JSONObject chapterJson = chapters.getJSONObject(c);
                Chapter chapter = new Chapter();
                chapter.id = chapterJson.getString("id");
                chapter.title = chapterJson.optString("title");
                JSONArray sections = chapterJson.getJSONArray("sections");
                for (int s = 0; s < sections.length(); s++) {
                    Chapter.Section section = new Chapter.Section();
                    section.id = sections.getJSONObject(s).getString("id");
                    JSONArray pages = sections.getJSONObject(s).getJSONArray("pages");
                    for (int p = 0; p < pages.length(); p++) {
                        Chapter.Page page = new Chapter.Page();
                        page.id = pages.getJSONObject(p).getString("id");
                        page.title = pages.getJSONObject(p).optString("title");
                        page.content = pages.getJSONObject(p).optString("content");
                        // Numbers count from 1 across the whole publication, not per chapter: with
                        // three pages already loaded, the first page of the next chapter gets 4,
                        // which is its index in pages plus 1.
                        page.number = publication.pages.size() + 1;
                        page.chapter = chapter;
                        // Each page keeps back-references to its chapter and its section, the
                        // section going into chunk.
                        page.chunk = section;
                        section.pages.add(page);
                        publication.pages.add(page);
                    }
                    chapter.sections.add(section);
                }
                // Tasks are optional: a missing array leaves the chapter's task list empty, and a
                // task without maxScore gets 10.
                JSONArray tasks = chapterJson.optJSONArray("tasks");
                for (int t = 0; tasks != null && t < tasks.length(); t++) {
                    Chapter.Task task = new Chapter.Task();
                    task.id = tasks.getJSONObject(t).getString("id");
                    task.maxScore = tasks.getJSONObject(t).optInt("maxScore", 10);
                    chapter.tasks.add(task);
                }
                publication.chapters.add(chapter);
            }
            JSONArray texts = json.optJSONArray("storedTexts");
            if (texts != null) {
                publication.storedTexts = new ArrayList<>();
                for (int i = 0; i < texts.length(); i++) {
                    StoredText text = new StoredText();
                    text.key = texts.getJSONObject(i).getString("key");
                    text.preferenceKey = texts.getJSONObject(i).optString("preferenceKey", null);
                    text.needsSync = texts.getJSONObject(i).optBoolean("needsSync");
                    publication.storedTexts.add(text);
                }
            }
            return publication;
        } catch (Exception e) {
            return null;
        }
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Returns the first chapter whose id matches, so a duplicate id resolves to the earlier
     * chapter; a null id matches nothing and ends in NotFoundException.
     */
    public Chapter findChapter(String chapterId) throws NotFoundException {
        for (Chapter chapter : chapters) {
            if (chapter.id.equals(chapterId)) {
                return chapter;
            }
        }
        throw new NotFoundException("Chapter " + chapterId);
    }

    /** The page at the index, counting from 0 over the whole publication. */
    public Chapter.Page getPage(int index) throws NotFoundException {
        // With 5 pages, indexes 0 to 4 are valid, and 5 or -1 throw NotFoundException rather than
        // IndexOutOfBoundsException.
        if (index < 0 || index >= pages.size()) {
            throw new NotFoundException("Page " + index);
        }
        return pages.get(index);
    }

    /**
     * Searches the flat pages list, so it covers every chapter and section at once; the first
     * match wins.
     */
    public Chapter.Page findPage(String pageId) throws NotFoundException {
        for (Chapter.Page page : pages) {
            if (page.id.equals(pageId)) {
                return page;
            }
        }
        throw new NotFoundException("Page " + pageId);
    }

    /**
     * Searches chapter by chapter in load order, so a task id repeated in two chapters resolves to
     * the earlier chapter.
     */
    public Chapter.Task findTask(String taskId) throws NotFoundException {
        for (Chapter chapter : chapters) {
            for (Chapter.Task task : chapter.tasks) {
                if (task.id.equals(taskId)) {
                    return task;
                }
            }
        }
        throw new NotFoundException("Task " + taskId);
    }
}
