package com.bravonex.cloudlib.sns.api.material;

import com.bravonex.baselib.sns.MaterialInfoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of materials the editors have updated in this run, newest last, so it can be
 * synced with the material service.
 */
public class MaterialApi {
    private static final int MAX_MATERIALS = 100;
    private static final List<MaterialInfoBase> materials = new ArrayList<>();

    public static void updateMaterialList(MaterialInfoBase info) {
        if (info == null) {
            return;
        }
        synchronized (materials) {
            materials.remove(info);
            materials.add(info);
            while (materials.size() > MAX_MATERIALS) {
                materials.remove(0);
            }
        }
    }

    public static List<MaterialInfoBase> getMaterialList() {
        synchronized (materials) {
            return new ArrayList<>(materials);
        }
    }
}
