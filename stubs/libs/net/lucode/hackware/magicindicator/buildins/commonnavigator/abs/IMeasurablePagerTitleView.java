// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which is not served
// here: only the members the app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title that can tell where its content (the text) lies inside it.
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
