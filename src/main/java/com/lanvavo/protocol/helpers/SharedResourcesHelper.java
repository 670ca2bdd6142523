package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.SharedResources;

public class SharedResourcesHelper {

    /**
     * Both fields are always set, so two results for the same values are equal.
     */
    public static SharedResources create(long sharedSpace, boolean isSharingComputingResources) {
        return SharedResources.newBuilder()
                .setSharedSpace(sharedSpace)
                .setIsSharingComputingResources(isSharingComputingResources)
                .build();
    }
}
