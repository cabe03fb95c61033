package app.scroll;

/**
 * Supplies the text a fast scroller shows for a list position (the timeline's month and year).
 */
public interface SectionIndexer {

    String getSectionText(int position);
}
