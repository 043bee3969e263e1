// Stand-in for the Cosmic platform: an entity type (a bill, base data, an entry).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
