/*
 * Event carrying a list of MagazineListModel entries and a code, or, from the silent constructor,
 * neither.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.MagazineListModel;

public class MagazineListEvent extends BaseEvent<ArrayList<MagazineListModel>> {

    public String code;

    public MagazineListEvent(ArrayList<MagazineListModel> data, String code) {
        super(data);
        this.code = code;
    }

    public MagazineListEvent(boolean silent) {
        super(silent);
    }

}
