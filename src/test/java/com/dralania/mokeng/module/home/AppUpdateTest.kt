package com.dralania.mokeng.module.home

import android.view.View
import android.widget.TextView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** App update: a newer version on the backend is offered on home, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    @Test
    fun appUpdate() {
        TestSupport.backend { it.getValue("VersionInfo")[0]["nowNewVersion"] = "1.2.0" }
        val main = TestSupport.openHome()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("1.2.0", "当前已是最新版本"), listOf(R.id.tv_update_name, R.id.tv_update_content).map { dialog.findViewById<TextView>(it).text.toString() })
        // no app store here: the package is downloaded and handed to the installer
        dialog.findViewById<View>(R.id.tv_update_update).performClick()
        val install = TestSupport.nextStarted()!!
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(main.getExternalFilesDir("Download")!!.resolve("mokeng.apk").length() > 0)
    }
}
