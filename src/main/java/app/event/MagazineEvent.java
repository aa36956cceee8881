/*
 * Event carrying a MagazineModel with a label and a code; the silent constructor leaves all three
 * null.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.MagazineModel;

public class MagazineEvent extends BaseEvent<MagazineModel> {

    public String code;

    public String label;

    /**
     * Takes label before code, the reverse of the field order.
     */
    public MagazineEvent(MagazineModel data, String label, String code) {
        super(data);
        this.code = code;
        this.label = label;
    }

    public MagazineEvent(boolean silent) {
        super(silent);
    }

}
