/*
 * Hands a popup material to a carrier activity. The material is stored in the manager under a
 * timestamp id. An activity is then launched from the application context with that id, the style
 * and the material's space as extras. Nothing happens until the initializer has both a manager and
 * a host context.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.IPopupMaterial

/**
 * 广告插屏展示接口.
 * (1) 展示时, 根据manager的配置情况, 弹出对应的承载页面, 并且展示插屏广告
 */
internal class ArmadaPopupDisplay : IPopupDisplay {
  override fun showAsPopup(material: IPopupMaterial, style: String?) {
    // The current time in milliseconds becomes the key that the carrier activity uses to fetch
    // this material back from the manager.
    val materialId = System.currentTimeMillis()
    val armada = ArmadaInitializer.sArmada
    val manager = armada?.getArmadaManager()
    val context = ArmadaInitializer.hostContext?.applicationContext
    if (null != manager && null != context) {
      //===step 1)将待展示广告缓存===
      manager.depositMaterial(materialId, material)
      //===step 2)判断是否为Internal Space, 根据Space弹出对应的窗口===
      var space = material.getMaterialSpace()

      var intent: Intent
      // Internal spaces open the separate carrier activity, and MULTIPLE_TASK together with
      // NEW_TASK lets each launch start its own task.
      if (manager.isInternalSpace(space)) {
        intent = Intent(context, ViceArmadaCarrierActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
      } else {
        intent = Intent(context, ArmadaCarrierActivity::class.java)
      }
      // NEW_TASK is needed because the launch comes from an application context rather than an
      // activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.putExtra(ArmadaCarrierActivity.materialIdExtra, materialId)
      intent.putExtra(ArmadaCarrierActivity.styleExtra, style)
      // BaseArmadaActivity.onCreate reads this space back to decide whether to open a stats
      // session.
      intent.putExtra(BaseArmadaActivity.getExtraKey(), space)

      startCarrierActivity(context, intent)
    }
  }

  /**
   * A failed launch is printed and dropped, so startActivity never throws out of showAsPopup.
   */
  private fun startCarrierActivity(context: Context, intent: Intent) {
    val tmp = context
    try {
      tmp.startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
