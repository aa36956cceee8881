/*
 * Event carrying a String payload with an int count, a ContentType sort, a ResultStatus order and
 * an enabled flag, all set by one constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.enum_package.ContentType;
import tw.com.zalrirex.shopping.enum_package.ResultStatus;

public class SortEvent extends BaseEvent<String> {

  public int count;

  public ContentType sort;

  public ResultStatus order;

  public boolean enabled;

  public SortEvent(int count, String data, ContentType sort, ResultStatus order, boolean enabled) {
    super(data);
    this.count = count;
    this.sort = sort;
    this.order = order;
    this.enabled = enabled;
  }

}
