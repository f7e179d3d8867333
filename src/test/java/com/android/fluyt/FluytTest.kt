/*
 * Robolectric test of a space registered for function config with no config of its own. It should
 * follow the network flag, showable when true and not when false. It should still be showable
 * after a material is shown.
 */
package com.android.fluyt

import com.android.fluyt.function.FunctionConfigManager
import com.android.fluyt.sdk.Fluyt
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class FluytTest {

    @Test
    fun spaceWithoutFunctionConfigFollowsNetDefault() {
        Fluyt.addFunctionConfigAdSpace(4321)
        assertTrue(Fluyt.isFunctionalShowable(4321, true))
        assertFalse(Fluyt.isFunctionalShowable(4321, false))
        Fluyt.onMaterialShow(4321)
        assertTrue(FunctionConfigManager.getInstance().isShowable(4321, true))
    }
}
