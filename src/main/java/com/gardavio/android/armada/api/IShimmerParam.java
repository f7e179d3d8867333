/*
 * Has no members; passed to IMaterialView.setShimmerParam.
 */
package com.gardavio.android.armada.api;

public interface IShimmerParam {
}
