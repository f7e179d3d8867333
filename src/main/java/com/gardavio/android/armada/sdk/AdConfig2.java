/*
 * Describes one material space: a fixed id plus mutable settings. Several getters are aliases.
 * Five return the id, and getRequestCount, getPriority and getCapacity all return sourceType.
 * getLoadOptions returns strS and getPopupConfig returns template. status and materialId have no
 * setter, so they keep their defaults of 0 and null.
 */
package com.gardavio.android.armada.sdk;

import com.gardavio.android.armada.api.ChPlm;
import com.gardavio.android.armada.api.StrS;

/**
 * The descriptor of one material space: its id, how many materials one fetch takes, its size strategy and flags.
 */
public class AdConfig2 {

    private final int id;
    // Materials per fetch (the count given to createEmbeddedSource); 1 for the other sources.
    private int sourceType = 1;
    private StrS strS;
    private boolean internal;
    private ChPlm choicePlacement;
    private String template;
    private int status;
    private String materialId;

    public AdConfig2(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getPlacementId() {
        return id;
    }

    public int getSlotId() {
        return id;
    }

    public int getConfigId() {
        return id;
    }

    public int configKey() {
        return id;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Returns the same field as getPriority and getCapacity, so setSourceType changes all three.
     */
    public int getRequestCount() {
        return sourceType;
    }

    public int getPriority() {
        return sourceType;
    }

    public int getCapacity() {
        return sourceType;
    }

    public StrS getStrS() {
        return strS;
    }

    public void setStrS(StrS strS) {
        this.strS = strS;
    }

    public StrS getLoadOptions() {
        return strS;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Sets the flag that isInternal reads.
     */
    public void setInternalSpace(boolean internal) {
        this.internal = internal;
    }

    public ChPlm getChoicePlacement() {
        return choicePlacement;
    }

    public void setChoicePlacement(ChPlm choicePlacement) {
        this.choicePlacement = choicePlacement;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getPopupConfig() {
        return template;
    }

    /**
     * Gives the id as text; for example, id 42 yields "42".
     */
    public String label() {
        return String.valueOf(id);
    }

    public int getStatus() {
        return status;
    }

    public String getMaterialId() {
        return materialId;
    }
}
