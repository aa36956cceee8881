package tw.com.zalrirex.shopping.api.model;

/**
 * Plain data holder. state is an int that uses the codes listed below.
 */
public class LogisticItem {

    /**
     * 狀態(0出貨中,1配送中 ,2未配達, 3 已取貨, 4轉運中，5退件中，8異常，9修改中)
     */
    public int state;

    /**
     * 物流狀態
     */
    public String desc;

    /**
     * 物流狀態
     */
    public String note;

    /**
     * 物流時間
     */
    public String time;
}
