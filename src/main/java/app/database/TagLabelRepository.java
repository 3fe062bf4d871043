package app.database;

/** The labels of publication tags, kept in the publication_tag_labels table. */
public class TagLabelRepository {
}
