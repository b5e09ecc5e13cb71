/*
 * Request body carrying a single id, fixed when the object is constructed.
 */
package app.main.core.favourites.model;

/** The body of a favourites change: the id of the item (to add) or of the favourite (to remove). */
public class FavouriteRequest {
    public final String id;

    public FavouriteRequest(String id) {
        this.id = id;
    }
}
