/*
 * Contract for adding and removing favourites by id, one at a time or in bulk, for flagging
 * already-loaded items or file versions, and for listing or counting favourites.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

public interface FavoritesService {

    void addFavorite(String id) throws InvalidIdException, ResourceNotFoundException;

    /**
     * The bulk forms declare the same checked exceptions as the single-id forms.
     */
    void addFavorites(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException;

    void removeFavorite(String id) throws InvalidIdException, ResourceNotFoundException;

    void removeFavorites(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Takes any Iterable of already-loaded items and declares no checked exceptions.
     */
    void markFavorites(Iterable<Item> items);

    void markFavoritesFileVersions(Iterable<oracle.webcenter.sync.data.FileVersion> fvs);

    ItemList getFavorites(FolderBrowseRequest request) throws InvalidIdException, ResourceNotFoundException;

    int getNumFavorites();
}
