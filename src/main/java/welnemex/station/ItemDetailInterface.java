package welnemex.station;

/*
// place of common interface methods that must be implemented by extending activities
*/
public interface ItemDetailInterface {
    /**
     * Called so the implementing activity refreshes its own item data.
     */
    public void updateItemData(); // activity specific item updates
}
