package com.bravonex.baselib.sns;

/**
 * A material the editors report as used or updated: its id and material type. Equal ids and types
 * are the same material.
 */
public class MaterialInfoBase {
    private final String id;
    private final int type;

    public MaterialInfoBase(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MaterialInfoBase)) {
            return false;
        }
        MaterialInfoBase that = (MaterialInfoBase) o;
        return type == that.type && (id == null ? that.id == null : id.equals(that.id));
    }

    @Override
    public int hashCode() {
        return 31 * (id == null ? 0 : id.hashCode()) + type;
    }
}
