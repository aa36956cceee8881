/*
 * Event carrying a RecommendationLabel payload together with a ShoppingCartDialog reference, both
 * set in the constructor.
 */
package app.event;

import app.dialog.ShoppingCartDialog;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;

public class LabelEvent extends BaseEvent<RecommendationLabel> {

  public ShoppingCartDialog dialog;

  public LabelEvent(RecommendationLabel data, ShoppingCartDialog dialog) {
    super(data);
    this.dialog = dialog;
  }
}
