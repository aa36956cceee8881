/*
 * Plain data holder: a type number and an ImageLinkBase list that starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class DynamicImage {
    public int type;
    public ArrayList<ImageLinkBase> details = new ArrayList<>();
}
