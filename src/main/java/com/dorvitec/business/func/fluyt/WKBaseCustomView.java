/*
 * A custom material view that also reports its width-to-height ratio as a float.
 */
package com.dorvitec.business.func.fluyt;

import com.gardavio.android.armada.api.ICustomMaterialView;

/**
 * 自带宽高比的自定义原生素材视图
 */
public interface WKBaseCustomView extends ICustomMaterialView {
    float widthHeightRatio();
}
