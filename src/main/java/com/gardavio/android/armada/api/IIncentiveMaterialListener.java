/*
 * Reports a reward as an amount and type string, and the dismissal.
 */
package com.gardavio.android.armada.api;

public interface IIncentiveMaterialListener {
    void onRewarded(float amount, String type);

    void onDismissed();
}
