package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

/**
 * Home page payload; slideImages starts empty, and dynamicBlocks stays null until assigned.
 */
public class Home {
    public String systemMaintenance;
    public ArrayList<ImageLinkBase> slideImages = new ArrayList<>();
    public WaterfallImage singleWaterfallInfo;
    public WaterfallImage waterfallInfo;
    public String facebookRemindText;
    public ArrayList<DynamicImage> dynamicBlocks;
    public Bulletin bulletin;
    public Builtin builtin;
    public String systemMaintenancePath = "";

    /**
     * True when systemMaintenance holds any text; a null field counts as no text.
     */
    public boolean hasSystemMaintenance() {
        return systemMaintenance != null && !systemMaintenance.isEmpty();
    }
}
