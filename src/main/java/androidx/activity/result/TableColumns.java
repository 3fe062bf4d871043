/*
 * Looks up info.db column names by a column number that starts at 1, for eight tables. Each
 * private array lists one table's columns in order, with _id first, and each public method indexes
 * its own array. PublicationDatabase builds its column list from publications(2) through
 * publications(36).
 */
package androidx.activity.result;

/**
 * Column names of the info.db tables, each looked up by its number (1 is the first column).
 */
public final class TableColumns {
    /**
     * Index i of each array holds column number i + 1, so the order of the names must follow the
     * table's column order.
     */
    private static final String[] NOTES = {"_id", "publication_code", "page_id", "note", "created", "updated", "needs_sync", "server_id"};
    private static final String[] PAGEMARKS = {"_id", "publication_code", "page_id", "mark", "created"};
    private static final String[] PERFORMANCE = {"_id", "publication_code", "quiz_id", "score", "max_score", "unsynced_attempts", "updated", "score_needs_sync"};
    private static final String[] PROGRESS = {"_id", "publication_code", "chapter_id", "page_id", "task_id", "is_completed", "is_uploaded", "created"};
    /**
     * Holds 36 names. Callers that skip _id ask for numbers 2 to 36, so publications(2) is "code"
     * and publications(36) is "reset_count".
     */
    private static final String[] PUBLICATIONS = {"_id", "code", "title", "subtitle", "description", "version", "server_version",
            "download_id", "download_status", "progress_metric", "performance_metric", "purchase_id", "price", "purchase_status",
            "long_description", "progress_sync_num", "performance_sync_num", "self_evaluation_sync_num", "sort_title", "text_sync_num",
            "has_converted_stored_text", "note_sync_num", "status_message", "completeness", "is_favourite", "favourite_needs_sync_reason",
            "main_test_score", "download_size", "installed_size", "server_last_active", "local_last_active", "completed_timestamp",
            "tags", "local_cover_version", "cpd_points", "reset_count"};
    private static final String[] TAG_LABELS = {"_id", "tag_code", "tag_label", "tag_order"};
    private static final String[] SELF_EVALUATION = {"_id", "publication_code", "page_id", "question_number", "rating", "is_uploaded", "created", "updated"};
    private static final String[] STORED_TEXTS = {"_id", "publication_code", "key", "value", "updated", "needs_sync"};

    /**
     * Subtracting 1 turns the 1-based number into an array index, so notes(3) gives "page_id". A
     * number of 0, a negative number or one past the array's length throws
     * ArrayIndexOutOfBoundsException; the same holds for every method below.
     */
    public static String notes(int column) { return NOTES[column - 1]; }
    public static String pagemarks(int column) { return PAGEMARKS[column - 1]; }
    public static String performance(int column) { return PERFORMANCE[column - 1]; }
    public static String progress(int column) { return PROGRESS[column - 1]; }
    public static String publications(int column) { return PUBLICATIONS[column - 1]; }
    public static String tagLabels(int column) { return TAG_LABELS[column - 1]; }
    public static String selfEvaluation(int column) { return SELF_EVALUATION[column - 1]; }
    public static String storedTexts(int column) { return STORED_TEXTS[column - 1]; }
}
