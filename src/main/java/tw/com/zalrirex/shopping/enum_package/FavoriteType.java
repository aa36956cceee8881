package tw.com.zalrirex.shopping.enum_package;

import tw.com.zalrirex.shopping.R;

/**
 * The favourite page tabs: favourites and arrival notices. The value is the string resource of
 * the tab title, which is also the text the page is opened with.
 */
public enum FavoriteType {
    Favorite(R.string.member_favorite),
    Notify(R.string.arrival_notify);

    private int value;

    FavoriteType(int strId) {
        this.value = strId;
    }

    public int getValue() {
        return value;
    }
}
