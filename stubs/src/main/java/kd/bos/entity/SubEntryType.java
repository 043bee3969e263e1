// Stand-in for the Cosmic platform: the type of a sub-entry (an entry within an entry row).
package kd.bos.entity;

public class SubEntryType extends EntryType {
    public SubEntryType(String name) {
        super(name);
    }
}
