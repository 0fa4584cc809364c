/*
 * Holds a spinner entry made of an id and a display name, and toString returns that name so an
 * ArrayAdapter shows it.
 */
package welnemex.station;

class SpinnerClasses {

    static class UniversalItem {
        String mId;
        String mLongName;

        UniversalItem(String id, String longName) {
            mId = id;
            mLongName = longName;
        }

        public String getId() {
            return mId;
        }

        public String getLongName() {
            return mLongName;
        }

        @Override
        public String toString() {
            // ArrayAdapter renders items through toString, so this is the visible spinner text.
            return mLongName;
        }
    }
}
