// Stand-in for the Cosmic platform: the main type of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name, String appId) {
        super(name, appId);
    }
}
