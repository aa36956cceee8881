/*
 * Event carrying a list of FavoriteProductItem entries as its payload, set at construction.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.FavoriteProductItem;

public class FavoriteProductEvent extends BaseEvent<ArrayList<FavoriteProductItem>> {

  public FavoriteProductEvent(ArrayList<FavoriteProductItem> data) {
    super(data);
  }

}
