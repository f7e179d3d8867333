// Stand-in for the maker's push platform (com.cloud.opa.OpaHelper): only the members this project calls.
package com.cloud.opa;

import com.nip.e.ActStatus;
import com.nip.e.BindType;
import com.nip.e.Channel;
import com.nip.e.DataType;
import com.nip.e.EdStatus;
import com.nip.s.PushMeta;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry points of the push platform. Its payload format and its server are the maker's and are not
 * rebuilt: third-party payloads are not decoded (no event reaches the receiver), tokens are bound
 * nowhere and show/click reports are recorded nowhere. The switch settings are kept and read back.
 */
public final class OpaHelper {
    private static final Map<String, Integer> sSwitchSetting = new HashMap<>();
    private static volatile Receiver sReceiver;
    private static volatile NotificationClickListener sClickListener;

    private OpaHelper() {}

    public interface Receiver {
        void onNewEvent(PushMeta meta, Object payload);
    }

    public interface NotificationClickListener {
        ActStatus.Info onClickNotification(PushMeta meta, Object payload);
    }

    public static void processThirdPartyData(String payload) {}

    public static void processThirdPartyClickData(String payload) {}

    public static void bindToken(Channel channel, String token, String extra, BindType bindType) {}

    public static void onActivateSuccess() {}

    public static void updateSwitchSetting(Map<String, Integer> setting) {
        synchronized (sSwitchSetting) {
            if (setting != null) {
                sSwitchSetting.putAll(setting);
            }
        }
    }

    public static Map<String, Integer> getCurrentSwitchSetting() {
        synchronized (sSwitchSetting) {
            return new HashMap<>(sSwitchSetting);
        }
    }

    public static void recordShow(EdStatus status, EdStatus.Info info, PushMeta meta) {}

    public static void recordClick(ActStatus status, ActStatus.Info info, PushMeta meta) {}

    public static void registerTypesAndListener(DataType[] types, Receiver receiver) {
        sReceiver = receiver;
    }

    public static void setNotificationClickListener(NotificationClickListener listener) {
        sClickListener = listener;
    }
}
