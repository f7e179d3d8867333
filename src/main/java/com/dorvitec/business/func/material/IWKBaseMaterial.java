/*
 * Declares the check, request and show operations of a material object, keyed by an ad space id
 * and, when showing, an event id.
 */
package com.dorvitec.business.func.material;

public interface IWKBaseMaterial {

    boolean isCacheMaterial();

    void checkAndRequestMaterial();

    void requestMaterial(int adSpaceId);

    void checkAndShowMaterial();

    void checkAndShowMaterialAutoRequest();

    void showMaterial(int adSpaceId, String eventId);

    String canLoadAd();
}
