/*
 * Orders images by their sort value, then renumbers sort from 1 in the new order, so gaps and
 * repeated values become a dense sequence.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.zalrirex.shopping.api.model.ImageInfo;

public class ImageSorter<T extends ImageInfo> {
  private class SortComparator implements Comparator<T> {
    @Override
    public int compare(T obj1,
                       T obj2) {
      // Ascending by sort. Equal values keep their input order because Collections.sort is stable.
      if (obj1.sort > obj2.sort) {
        return 1; // obj1 is bigger
      } else if (obj1.sort < obj2.sort) {
        return -1; // obj2 is bigger
      } else {
        return 0; // Values are equal
      }
    }

    @Override public boolean equals(Object object) {
      return false;
    }
  }

  public ImageSorter(double ratio,
                     int viewPortWidth,
                     boolean isTopImage) {
    new ArrayList<>();
    new ArrayList<>();
  }

  public ArrayList<T> sort(ArrayList<T> sources){
    if(sources != null){
    Collections.sort(sources, new SortComparator());
    int i = 0;

    // Renumbering example: sort values 5, 2, 5 are ordered 2, 5, 5 and then rewritten as 1, 2, 3.
    for(ImageInfo current : sources){
      current.sort = ++i;
    }
    }
    return sources;
  }
}
