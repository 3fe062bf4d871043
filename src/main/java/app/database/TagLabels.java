package app.database;

/** Holds the app's tag label repository. */
public final class TagLabels {
    public static final TagLabelRepository instance = new TagLabelRepository();
}
