package com.drarorix.backend

// Stand-in for the app's own servers (entity.*, catalog*.*, products.*, directory.*, cms.*,
// order2.*/orders.*, coupon.*, notification.*, helpdesk.*), the checkout SDK's server and the
// media the replies point at: one okhttp MockWebServer on 127.0.0.1. start() sets the system
// property store.backend, so RetrofitClient sends https://HOST/path to BASE/HOST/path.

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Bytes(val bytes: ByteArray, val type: String)

object BackendServer {
    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()
    private var server: MockWebServer? = null
    private lateinit var routes: List<Route>
    lateinit var store: Store
        private set

    /** Starts the server once (later calls return the same base), sets store.backend, returns the base URL. */
    @JvmStatic @JvmOverloads @Synchronized
    fun start(port: Int = 0): String {
        // Each Robolectric sandbox has its own server: the app talks to the one whose start() ran last.
        server?.let { return "http://127.0.0.1:${it.port}/".also { b -> System.setProperty("store.backend", b) } }
        val s = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), port) }
        val base = "http://127.0.0.1:${s.port}/"
        server = s
        reset()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(store) { answer(request) }
        }
        System.setProperty("store.backend", base)
        return base
    }

    /** Puts the store back to the seed (tests that need a clean store call this). */
    @JvmStatic @Synchronized
    fun reset() {
        val seed: J = javaClass.getResourceAsStream("seed.json")!!.reader().use { gson.fromJson(it, object : TypeToken<J>() {}.type) }
        store = Store(seed, "http://127.0.0.1:${server!!.port}/")
        routes = store.routes() + media()
    }

    /** Runs the stand-in on its own: `BackendServer [port]`. */
    @JvmStatic fun main(args: Array<String>) {
        println("backend stand-in at " + start(args.firstOrNull()?.toInt() ?: 0))
        Thread.currentThread().join()
    }

    private fun answer(rq: RecordedRequest): MockResponse {
        val segs = rq.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
        val host = segs.firstOrNull().orEmpty()
        val path = segs.drop(1).joinToString("/").replace(Regex("^(api/)+"), "")
        for (r in routes) {
            if (r.method != rq.method || (r.host != null && host != r.host && !host.startsWith(r.host + "."))) continue
            val m = r.rx.matchEntire(path) ?: continue
            return try {
                when (val v = r.h(Req(rq, host, m.groupValues.drop(1), store))) {
                    is MockResponse -> v
                    is Raw -> (v.v as? Bytes)?.let { MockResponse().setHeader("Content-Type", it.type).setBody(okio.Buffer().write(it.bytes)) } ?: json(200, v.v)
                    else -> json(200, obj("success" to true, "payload" to v))
                }
            } catch (e: Http) {
                json(e.code, obj("success" to false, "error" to listOf(obj("message" to e.message))))
            } catch (e: Exception) {
                e.printStackTrace()
                json(500, obj("success" to false, "error" to listOf(obj("message" to e.toString()))))
            }
        }
        return json(404, obj("success" to false, "error" to listOf(obj("message" to "No route for ${rq.method} /$host/$path"))))
    }

    private fun json(code: Int, v: Any?) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(v))

    /** The images, HLS playlists and segment, upload target and pay page the replies point at (host "media"). */
    private fun media(): List<Route> {
        val seg = javaClass.getResourceAsStream("seg.ts")!!.readBytes()
        fun png(name: String): ByteArray {
            val im = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
            val c = 0x404040 or (name.substringBefore("_thumb").hashCode() and 0xbfbfbf)
            for (x in 0 until 8) for (y in 0 until 8) im.setRGB(x, y, c)
            return ByteArrayOutputStream().also { ImageIO.write(im, "png", it) }.toByteArray()
        }
        return listOf(
            Route("GET media:img/{name}") { r -> Raw(Bytes(store.images[r[0].substringBeforeLast('.')] ?: png(r[0]), "image/png")) },
            Route("GET media:hls/seg.ts") { _ -> Raw(Bytes(seg, "video/mp2t")) },
            Route("GET media:hls/{id}.m3u8") { r ->
                // A live stream's playlist carries its events as timed text cues, and ends once the live is stopped.
                val live = store.lives.id(r[0].removePrefix("live-"))?.takeIf { r[0].startsWith("live-") }
                val cues = store.liveEvents.filter { live != null && it["live_id"] == live["id"] }.joinToString("") { e -> val d = e["data"].j()
                    "#EXT-X-TEXT-CUE:" + gson.toJson(obj("type" to e["type"], "data" to d + obj("id" to (d["id"] ?: d["user_id"])))) + "\n" }
                Raw(Bytes(("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\nseg.ts\n$cues" +
                    if (live == null || live["status"] == "end") "#EXT-X-ENDLIST\n" else "").toByteArray(), "application/vnd.apple.mpegurl"))
            },
            Route("GET media:pay/{id}") { r -> Raw(Bytes("<html><body><p>Order ${r[0]}: this payment page cannot take payments.</p></body></html>".toByteArray(), "text/html")) },
        )
    }

    /** A one-page PDF with the given lines (ASCII only). */
    fun pdf(lines: List<String>): Bytes {
        val text = lines.mapIndexed { i, l -> "BT /F1 11 Tf 40 ${780 - i * 18} Td (${l.filter { it.code in 32..126 }.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET" }.joinToString("\n")
        val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return Bytes(sb.toString().toByteArray(Charsets.US_ASCII), "application/pdf")
    }
}
