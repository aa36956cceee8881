/*
 * Pairs two int indexes, storeIndex and addressIndex, with no behaviour.
 */
package tw.com.zalrirex.shopping.api.model;

public class StoreAddressIndex {
    public int storeIndex;
    public int addressIndex;
}
