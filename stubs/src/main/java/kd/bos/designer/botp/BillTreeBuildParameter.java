// Stand-in for the Cosmic platform: what a bill's field tree is built from.
package kd.bos.designer.botp;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.MainEntityType;

public class BillTreeBuildParameter {
    private final MainEntityType entityType;
    private boolean includePKField = true;
    private Set<Class<?>> forbidClassType = new HashSet<>();
    private Set<Class<?>> forbidRefPropFieldTypes = new HashSet<>();

    public BillTreeBuildParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    /** Every field of the stand-in's entities is stored, so the tree is the same either way. */
    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public Set<Class<?>> getForbidClassType() {
        return forbidClassType;
    }

    public void setForbidClassType(Set<Class<?>> forbidClassType) {
        this.forbidClassType = forbidClassType;
    }

    public Set<Class<?>> getForbidRefPropFieldTypes() {
        return forbidRefPropFieldTypes;
    }

    public void setForbidRefPropFieldTypes(Set<Class<?>> forbidRefPropFieldTypes) {
        this.forbidRefPropFieldTypes = forbidRefPropFieldTypes;
    }
}
