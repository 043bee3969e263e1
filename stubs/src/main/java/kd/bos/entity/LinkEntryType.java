// Stand-in for the Cosmic platform: the type of a link (source-bill tracking) entry.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    public LinkEntryType(String name) {
        super(name);
    }
}
