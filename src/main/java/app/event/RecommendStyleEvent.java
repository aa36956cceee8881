/*
 * Event carrying a RecommendStyle and a silent flag; both constructors store silent, the second
 * leaving data null.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.RecommendStyle;

public class RecommendStyleEvent extends BaseEvent<RecommendStyle> {
  public RecommendStyleEvent(RecommendStyle data, boolean silent) {
    super(data);
    this.silent = silent;
  }
  
  public RecommendStyleEvent(boolean silent) {
    this.silent = silent;
  }
}
