package com.gardavio.android.armada.impl.consent;

import com.fun.pocket.games.StringFog;
import com.gardavio.android.armada.api.IArmada;
import com.gardavio.android.armada.impl.ArmadaInitializer;
import com.gardavio.android.armada.impl.GdprRecorder;
import com.gardavio.android.armada.impl.PLF;
import com.vungle.warren.Vungle;

public final class ConsentManager {

  public static final ConsentManager INSTANCE = new ConsentManager();

  private ConsentManager() {
  }

  public final void updateConsent() {
    try {
      IArmada sArmada = ArmadaInitializer.INSTANCE.getSArmada();
      if (sArmada != null && sArmada.allowPersonalizedMaterial() == 0
          && Vungle.getConsentStatus() != Vungle.Consent.OPTED_OUT) {
        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, StringFog.decrypt(""));
        GdprRecorder.instance.recordConsentFlag(PLF.vg, false);
      } else if (sArmada != null && sArmada.allowPersonalizedMaterial() == 1
          && Vungle.getConsentStatus() != Vungle.Consent.OPTED_IN) {
        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, StringFog.decrypt(""));
        GdprRecorder.instance.recordConsentFlag(PLF.vg, true);
      }
    } catch (Exception ignored) {
    }
  }
}
