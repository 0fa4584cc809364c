/*
 * Pairs a language code with its display label; toString returns the label, so anything rendering
 * these items as text shows the label.
 */
package welnemex.station;

// content item for languages menu
class LanguageItem {

    String mId;
    String mLongName;

    public LanguageItem(String id, String longname) {
        mId = id;
        mLongName = longname;
    }

    public String getId() {
        return mId;
    }

    public String getLongName() {
        return mLongName;
    }

    @Override
    public String toString() {
        return mLongName;
    }
}
