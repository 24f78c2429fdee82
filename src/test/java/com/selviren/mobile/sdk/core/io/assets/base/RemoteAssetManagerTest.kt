/*
 * Tests the init-script manager's persisted copy and remote fetch. A config file on disk points
 * the asset at a loopback mock server. The manager first reads the persisted file. A fetch
 * answered 200 replaces both the copy and the file and stores the ETag as a precondition. Later
 * fetches send If-None-Match. A 304, a 500 and a refused connection each leave the kept copy in
 * place.
 */
package com.selviren.mobile.sdk.core.io.assets.base

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteAssetManagerTest {

    /**
     * Port 0 lets the OS pick a free port, which is written into the config.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    private val filesDir = RuntimeEnvironment.getApplication().filesDir

    private fun file(name: KlarnaAssetName) = File(filesDir, name.fileName)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun persistedCopyIsReadBackReplacedByAFetchAndKeptWhenAFetchFails() {
        KlarnaMobileSDKCommon.application = RuntimeEnvironment.getApplication()
        // The config's asset table points the init script at the mock server.
        file(KlarnaAssetName.Config).writeText(
            """{"configuration":{"assets":[{"name":"initScript","urls":[{"endpoint":
               {"protocol":"http","hostname":"127.0.0.1:${server.port}","path":"/init.js"}}]}]}}"""
        )
        file(KlarnaAssetName.InitScript).writeText("persisted")
        val manager = InitScriptManager.getInstance(null)
        // No fetch has happened yet, so this is the file's content.
        assertEquals("persisted", manager.getAsset())

        server.enqueue(MockResponse().setBody("fetched").setHeader("ETag", "\"v2\""))
        assertEquals("fetched", manager.fetchAsset())
        assertEquals("/init.js", server.takeRequest().path)
        assertEquals("fetched", file(KlarnaAssetName.InitScript).readText())
        // The ETag is stored with its quotes.
        assertEquals("\"v2\"", InitScriptManager.getInstance(null).preconditionsManager?.getAsset()?.eTag)

        // Unchanged (304 to the kept precondition) and failed fetches both leave the copy.
        server.enqueue(MockResponse().setResponseCode(304))
        // A 304 keeps the cached copy.
        assertEquals("fetched", manager.fetchAsset())
        assertEquals("\"v2\"", server.takeRequest().getHeader("If-None-Match"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("error page"))
        // The error page's body is not taken as the asset.
        assertEquals("fetched", manager.fetchAsset())
        // With the server down, the next fetch cannot connect.
        server.shutdown()
        assertEquals("fetched", manager.fetchAsset())
        // A manager obtained again reads the fetched copy as well.
        assertEquals("fetched", InitScriptManager.getInstance(null).getAsset())
        assertEquals("fetched", file(KlarnaAssetName.InitScript).readText())
    }
}
